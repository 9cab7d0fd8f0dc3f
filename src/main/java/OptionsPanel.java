/**
 * This is the main panel for specifying a custom filtering setup.
 */
class OptionsPanel extends OptionForm
{
    /**
     * Set by validate when the pattern fails validateRegex, and read through isError.
     */
    private boolean errorFlag;
    /**
     * Starts empty and is replaced only when validate fails; the message of the thrown error may
     * be null.
     */
    private String errorMessage;
    private final FileManagerDialog parentDialog;

    public OptionsPanel(final FileManagerDialog dialog, final MainApp parent,
                                   final BrowserWindow owner,
                                   final FileFilter filter)
    {
        super(parent, owner);
        parentDialog = dialog;
        errorFlag = false;
        errorMessage = "";
        refreshDelay = 1500L;

        // Controls are read by index in the order pattern 0, files 1, directories 2, links 3 and
        // hidden 4, the same order in which saveTo writes them to the filter.
        addTextField(Messages.getInstance().getString(109),
                     false,
                     false,
                     true,
                     Messages.getInstance().getString(286),
                     null);
        addToggle(Messages.getInstance().getString(118),
                        Messages.getInstance().getString(289),
                        null);
        addToggle(Messages.getInstance().getString(331),
                        Messages.getInstance().getString(332),
                        null);
        addSpacer();
        addToggle(Messages.getInstance().getString(116),
                        Messages.getInstance().getString(287),
                        null);
        addToggle(Messages.getInstance().getString(117),
                        Messages.getInstance().getString(288),
                        null);

        // With no filter the form starts with an empty pattern and only the links toggle checked.
        if (filter == null)
        {
            setText((StatusEvent) controls.get(0), "");
            setChecked((StatusEvent) controls.get(1), false);
            setChecked((StatusEvent) controls.get(2), false);
            setChecked((StatusEvent) controls.get(3), true);
            setChecked((StatusEvent) controls.get(4), false);
        }
        else
        {
            setText((StatusEvent) controls.get(0), filter.getPattern());
            setChecked((StatusEvent) controls.get(1), filter.isFiles());
            setChecked((StatusEvent) controls.get(2), filter.isDirectories());
            setChecked((StatusEvent) controls.get(3), filter.isLinks());
            setChecked((StatusEvent) controls.get(4), filter.isHidden());
        }
    }

    /**
     * Validates for errors.
     */
    public boolean validate()
    {
        final boolean flag = super.validate();

        // The pattern is checked only while the files toggle is on; with it off, the result of the
        // base validation is returned unchanged.
        if (isChecked((StatusEvent) controls.get(1)))
        {
            try
            {
                // The flag and the highlight are cleared before checking, so a corrected pattern
                // no longer shows as an error.
                errorFlag = false;
                clearHighlight((Field) controls.get(0));
                FileSelectAction.validateRegex(getText((StatusEvent) controls.get(0)));
            }
            catch (Throwable th)
            {
                // Any Throwable counts as a bad pattern: its message is kept, the field is
                // highlighted and false is returned whatever the base validation said.
                errorMessage = th.getMessage();
                errorFlag = true;
                highlightItem((Field) controls.get(0));
                return false;
            }
        }

        return flag;
    }

    /**
     * Sets the information in the filter based on the form.
     */
    public void saveTo(final FileFilter filter)
    {
        // Overwrites all five filter settings from the form, with the pattern copied as typed.
        filter.setPattern(getText((StatusEvent) controls.get(0)));
        filter.setFiles(isChecked((StatusEvent) controls.get(1)));
        filter.setDirectories(isChecked((StatusEvent) controls.get(2)));
        filter.setLinks(isChecked((StatusEvent) controls.get(3)));
        filter.setHidden(isChecked((StatusEvent) controls.get(4)));
    }

    /**
     * Indicates if there was an error.
     */
    public boolean isError()
    {
        return errorFlag;
    }

    /**
     * The error message if there was one.  Otherwise it may be
     * an empty string.
     */
    public String linkItems()
    {
        return errorMessage;
    }
}
