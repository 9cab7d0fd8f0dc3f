/*
 * Edits the global list kept by FileFilter. Mode 0 validates the filter, drops its previous
 * version if one is given, then replaces or appends it; mode 3 asks for confirmation, warns about
 * bookmarks and syncs using its pattern, and removes it. Each path rebuilds the array through an
 * ObjectList and stores it with setFilters; other modes do nothing. cleanup then refreshes the
 * dialog and activates a window.
 */
import java.util.Vector;

public class FileSelectAction extends UiCommand {
    private static final Logger logger = Logger.getLogger(FileSelectAction.class);
    private FileManagerDialog dialog;
    private FileFilter selection = null;
    private FileFilter alternate = null;
    private int mode;
    private String pendingPrompt = null;
    private BrowserWindow fallback;
    private OptionForm runner;

    public FileSelectAction(MainApp app, FileFilter filter, FileFilter replaced, int mode, FileManagerDialog dialog, BrowserWindow fallback, OptionForm form) {
        super(app);
        this.fallback = fallback;
        this.dialog = dialog;
        this.selection = filter;
        this.alternate = replaced;
        this.mode = mode;
        this.runner = form;
    }

    /**
     * Keeps every filter not equal to the argument, so all equal entries go; with no match the
     * same filters are stored again.
     */
    private void removeSelection(FileFilter newf) {
        FileFilter[] temp = FileFilter.getFilters();
        ObjectList vec = new ObjectList(temp.length);
        for (int i = 0; i < temp.length; i++) {
            if (!temp[i].equals(newf)) {
                vec.add(temp[i]);
            }
        }
        temp = new FileFilter[vec.getSize()];
        vec.toArray(temp);
        FileFilter.setFilters(temp);
    }

    public void execute() throws ConnectionException {
        switch (mode) {
            case 0: {
                selection.getPattern().trim();
                // A filter covering neither files nor directories is rejected before the list is
                // touched.
                if (!selection.includesFiles() && !selection.includesDirectories()) {
                    throw new ConnectionException(Messages.getInstance().getString(192), "Select at least one of: \'Files\' or \'Directories\'!");
                }
                boolean found = false;
                // The pattern is compiled before any change, so a bad expression leaves the list
                // as it was.
                if (selection.isRegex()) {
                    validateRegex(selection.getPattern()); // Make sure it compiles first!
                }
                // The previous version is removed first, so an edit that changed the filter's
                // identity does not leave the old entry behind.
                if (alternate != null) {
                    // A filter was modified, so remove it from the
                    // list of filters and add the modified one, if needed.
                    removeSelection(alternate);
                }
                // An equal entry is replaced in place, keeping list order; with no equal entry the
                // filter is appended at the end.
                FileFilter[] temp = FileFilter.getFilters();
                ObjectList vec = new ObjectList(temp.length);
                for (int i = 0; i < temp.length; i++) {
                    if (!temp[i].equals(selection)) {
                        vec.add(temp[i]);
                    } else {
                        vec.add(selection);
                        found = true;
                    }
                }
                if (found == false) {
                    vec.add(selection);
                }
                temp = new FileFilter[vec.getSize()];
                vec.toArray(temp);
                FileFilter.setFilters(temp);
                runner.refresh();
                return;
            }
            // Order matters: confirm, then the usage check, which may throw to abort, and only
            // then removal.
            case 3:
                // Ask if they're sure.
                String result = askChoice(Messages.getInstance().getString(78),
                        Messages.getInstance().getString(110) + selection.getPattern(),
                        new String[] { Messages.getInstance().getString(30),
                                Messages.getInstance().getString(27) }, -1);
                // Any answer other than the first option cancels without changing the list.
                if (!result.equals(Messages.getInstance().getString(30))) {
                    pendingPrompt = null;
                    return; // remove filter cancelled
                }

                // Make sure this isn't in use.
                confirmUsage(Messages.getInstance().getString(326));

                // Remove it from the file filters.
                removeSelection(selection);
                return;
        }
    }

    /**
     * Collects bookmarks whose default-filter property and sign-ons whose filter equal the pattern
     * exactly. One bookmark named Home gives "\nUsed by:\nHome (Bookmark)\n"; with no users the
     * result is null.
     */
    public static String describeUsage(FileFilter aff) {
        Vector bMarks = new Vector();
        Bookmark[] marks = Bookmark.getAllEntries(true);
        for (int i = 0; i < marks.length; i++) {
            String filter = marks[i].getProperty(Bookmark.KEY_DEFAULT_FILTER);
            if (filter == null)
                continue;
            if (filter.equals(aff.getPattern())) {
                bMarks.addElement(marks[i].getProperty(Bookmark.KEY_NAME));
            }
        }
        Vector bSyncs = new Vector();
        String[] syncs = SignOn.getNames();
        for (int i = 0; i < syncs.length; i++) {
            SignOn ups = SignOn.find(syncs[i]);
            // Names without a sign-on record are skipped.
            if (ups == null) continue;
            if (ups.getFilter().equals(aff.getPattern())) {
                bSyncs.addElement(syncs[i]);
            }
        }
        if (bMarks.size() > 0 || bSyncs.size() > 0) {
            StringBuffer temp = new StringBuffer();
            temp.append("\nUsed by:\n");
            for (int i = 0; i < bMarks.size(); i++) {
                temp.append(bMarks.elementAt(i));
                temp.append(" (Bookmark)\n");
            }
            for (int i = 0; i < bSyncs.size(); i++) {
                temp.append(bSyncs.elementAt(i));
                temp.append(" (Sync)\n");
            }
            return temp.toString();
        }
        return null;
    }

    /**
     * The user is asked only when the filter is in use; declining throws, which stops execute
     * before removal.
     */
    private void confirmUsage(String action) throws ConnectionException {
        String result = describeUsage(selection);
        if (result != null && !askChoice(Messages.getInstance().getString(78), action + "\n" + result,
                new String[] { Messages.getInstance().getString(30),
                        Messages.getInstance().getString(27) }, -1).equals(Messages.getInstance().getString(30))) {
            throw new ConnectionException(Messages.get(230)); // abort
        }
    }

    /**
     * Catching Throwable turns any failure from the constructor, errors included, into a
     * ConnectionException carrying the pattern and the message.
     */
    public static final void validateRegex(String regex) throws ConnectionException {
        try {
            new RegularExpression(regex);
        } catch (Throwable t) {
            throw new ConnectionException(Messages.getInstance().getString(192),
                    "Failed to compile regular expression: "
                            + regex + "\n" +
                            t.getMessage());
        }
    }

    public boolean canCancel() {
        return false; // No cancel
    }

    public boolean canRetry() {
        return false;
    }

    /**
     * Within this class pendingPrompt is only ever null.
     */
    public String getTitle() {
        return pendingPrompt;
    }

    /**
     * The dialog is always refreshed; it is activated when enabled, otherwise the fallback window
     * if there is one, otherwise the dialog again.
     */
    public void cleanup() {
        dialog.refresh();
        if (isEnabled()) {
            dialog.activate();
        } else if (fallback != null) {
            fallback.activate();
        } else {
            dialog.activate();
        }
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
