/**
 * Form for editing connection settings.
 */
public class SyncProfileForm extends FormDialog {
    /**
     * Set only in the constructor; updateBoxes skips each box while it is null.
     */
    private SslField overwriteBox;
    private SslField deleteBox;
    /**
     * Mode choice that carries the listener; handed out by getTransferModeChoice.
     */
    private StatusEvent transferModeChoice;
    private final Controller controller;

    /** Enables the check boxes that apply to the given transfer mode. */
    private void updateBoxes(int mode) {
        // Modes 0 and 1 enable overwrite and disable delete, mode 2 enables both, and any other
        // value leaves the boxes as they are.
        switch (mode) {
            case 0:
                if (overwriteBox != null) {
                    overwriteBox.getWidget().setEnabled(true);
                }
                if (deleteBox != null) {
                    deleteBox.getWidget().setEnabled(false);
                    System.out.println("disabled delete box");
                }
                break;
            case 1:
                if (overwriteBox != null) {
                    overwriteBox.getWidget().setEnabled(true);
                }
                if (deleteBox != null) {
                    deleteBox.getWidget().setEnabled(false);
                }
                break;
            case 2:
                if (overwriteBox != null) {
                    overwriteBox.getWidget().setEnabled(true);
                }
                if (deleteBox != null) {
                    deleteBox.getWidget().setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    public SyncProfileForm(Controller controller, MainApp app, DialogCallback callback,
            SignOn settings, String name) {
        super(app, callback);
        this.controller = controller;
        overwriteBox = null;
        deleteBox = null;
        transferModeChoice = null;
        // The order in which fields are added fixes the item indexes used by validate and applyTo:
        // 0 name, 1 mode, 2 source, 3 target, 4 preset, 5 active, 6 overwrite, 7 delete, 8
        // interval.
        int index = 0;
        addTextField(Messages.getInstance().get(155), false, false, true, Messages.getInstance().get(260), null);
        setText((StatusEvent) items.get(index++), name);
        // Mode labels come from CopyOptions names 0 to 2, so the selected index is the same number
        // applyTo passes back to getName.
        String[] modes = {CopyOptions.getName(0), CopyOptions.getName(1), CopyOptions.getName(2)};
        transferModeChoice = addChoiceWithListener(Messages.getInstance().get(79), modes,
                Messages.getInstance().get(268), null, new TransferModeListener(this, controller));
        setSelectedIndex((StatusEvent) items.get(index++), settings.getTransferModeIndex());
        // Position 0 is the "NONE" placeholder, so a stored bookmark index is offset by one from
        // the sorted name list. The list is sorted before copying, so indices depend on sort
        // order.
        // Both sides of a sync are file system bookmarks (Mobile folders included); terminals are
        // left out, as in Bookmark.getAllEntries(true).
        String[] bookmarkNames = Bookmark.listNames(new Byte[]{Bookmark.TYPE_SSH_TERMINAL, Bookmark.TYPE_TELNET});
        String[] bookmarkChoices = new String[bookmarkNames.length + 1];
        bookmarkChoices[0] = "NONE";
        ByteUtil.sortStrings(bookmarkNames);
        System.arraycopy(bookmarkNames, 0, bookmarkChoices, 1, bookmarkNames.length);
        addChoice(Messages.getInstance().get(153), bookmarkChoices, Messages.getInstance().get(266), null);
        setSelectedIndex((StatusEvent) items.get(index++), settings.getSourceIndex());
        addChoice(Messages.getInstance().get(154), bookmarkChoices, Messages.getInstance().get(267), null);
        setSelectedIndex((StatusEvent) items.get(index++), settings.getTargetIndex());
        // As with the bookmarks, slot 0 is "NONE", so the preset at array position i shows at
        // choice index i + 1.
        FileFilter[] presets = FileFilter.getAll();
        String[] presetChoices = new String[presets.length + 1];
        presetChoices[0] = "NONE";
        for (int i = 0; i < presets.length; i++) {
            presetChoices[i + 1] = presets[i].getName();
        }
        addChoice(Messages.getInstance().get(16), presetChoices, Messages.getInstance().get(261), null);
        setSelectedIndex((StatusEvent) items.get(index++), settings.getPresetIndex());
        addCheckBox(Messages.getInstance().get(156), Messages.getInstance().get(262), null);
        setChecked((StatusEvent) items.get(index++), settings.isActive());
        overwriteBox = addCheckBox(Messages.getInstance().get(157), Messages.getInstance().get(263), null);
        setChecked((StatusEvent) items.get(index++), settings.isOverwrite());
        deleteBox = addCheckBox(Messages.getInstance().get(158), Messages.getInstance().get(264), null);
        setChecked((StatusEvent) items.get(index++), settings.isDeleteEnabled());
        addTextField(Messages.getInstance().get(160), true, false, false, Messages.getInstance().get(265), null);
        // The interval is shown as its decimal text and parsed back in applyTo.
        setText((StatusEvent) items.get(index++), settings.getInterval() + "");
        // The box states follow the stored transfer mode once both boxes exist.
        updateBoxes(settings.getTransferMode());
    }

    public boolean validate() {
        // The base checks run first; the bookmark checks below can only turn the result false.
        boolean valid = super.validate();
        // both bookmark choices must have something other than the first entry
        int index = 2;
        // Clearing first drops a mark left by an earlier failed check once the user has picked a
        // bookmark.
        clearMark((Field) items.get(index));
        if (getChoicePosition((StatusEvent) items.get(index)) == 0) {
            mark((Field) items.get(index));
            valid = false;
        }
        int index1 = 3;
        clearMark((Field) items.get(index1));
        if (getChoicePosition((StatusEvent) items.get(index1)) == 0) {
            mark((Field) items.get(index1));
            valid = false;
        }
        return valid;
    }

    /**
     * Stores the form's values in the given settings.
     *
     * @return the entered name
     */
    public String applyTo(SignOn settings) {
        int index = 0;
        // Reads the items in the order the constructor added them, so the two methods must change
        // together.
        String name = getText((StatusEvent) items.get(index++));
        settings.setTransferMode(CopyOptions.getName(getSelectedIndex((StatusEvent) items.get(index++))));
        // Source and target store the raw choice index, which counts the "NONE" slot.
        settings.setSourceIndex(getSelectedIndex((StatusEvent) items.get(index++)));
        settings.setTargetIndex(getSelectedIndex((StatusEvent) items.get(index++)));
        settings.setPresetIndex(getSelectedIndex((StatusEvent) items.get(index++)));
        settings.setActive(isChecked((StatusEvent) items.get(index++)));
        settings.setOverwrite(isChecked((StatusEvent) items.get(index++)));
        settings.setDeleteEnabled(isChecked((StatusEvent) items.get(index++)));
        // Negative input is stored as 0, so "-5" gives 0. Text that is not an integer makes
        // parseInt throw NumberFormatException before the name is set.
        settings.setInterval(Math.max(0, Integer.parseInt(getText((StatusEvent) items.get(index++)))));
        settings.setName(name);
        return name;
    }

    /**
     * These static package-level helpers give code outside the form access to the mode choice and
     * a way to update the boxes.
     */
    static StatusEvent getTransferModeChoice(SyncProfileForm form) {
        return form.transferModeChoice;
    }

    /**
     * Applies the box rules for the new mode, then calls linkItems on the form.
     */
    static void setMode(SyncProfileForm form, int mode) {
        form.updateBoxes(mode);
        linkItems(form);
    }
}
