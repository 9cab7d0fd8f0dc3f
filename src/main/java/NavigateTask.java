/**
 * Lists a folder of a browser tab: the given entry itself, or the path relative to it (".." goes
 * up one level). The listing is shown on the UI thread by TaskCompleter.
 */
public class NavigateTask extends UiCommand {

    /**
     * The tab that the listing is shown in; it is also handed to AddTask when the tab is closed.
     */
    private final BrowserContainer browser;

    private final FileEntry base;

    /**
     * Null lists the base entry itself, or its link target when it is a link.
     */
    private final String relative;

    /**
     * Source and target are set only after a listing completes without being cancelled, and are
     * read through the static accessors.
     */
    private FileEntry source = null;

    private FileEntry[] target = null;

    public NavigateTask(MainApp app, BrowserContainer browser, FileEntry entry) {
        this(app, browser, entry, null);
    }

    public NavigateTask(MainApp app, BrowserContainer browser, FileEntry entry, String relative) {
        super(app);
        this.browser = browser;
        this.base = entry;
        this.relative = relative;
        setBusy(true);
    }

    public void execute() throws ConnectionException {
        AbstractFileSystem fs = this.base.getFactory();
        FileEntry dir = this.base;
        // At the top level, ".." asks whether to close the tab; answer 292 enqueues AddTask and
        // stops, otherwise the root stays put and a bookmark base directory still goes up.
        if ("..".equals(this.relative) && isTopLevel(fs)) {
            // Above the root, or above the bookmark's base directory, the tab may be closed.
            boolean root = this.base.toString().equals("/");
            if (askChoice(Messages.get(78), Messages.get(root ? 141 : 312),
                    new String[] { Messages.get(292), Messages.get(293) }, -1).equals(Messages.get(292))) {
                AppInstance.getInstance().enqueue(new AddTask(getDisplay(), this.browser));
                return;
            }
            if (root) {
                return;
            }
        }
        if ("..".equals(this.relative)) {
            showMessage(Messages.get(291));
        }
        if (this.relative != null) {
            // The resolved entry is given type 0 before it is listed.
            dir = fs.resolvePath(this.base, this.relative);
            dir.setType(0);
        } else if (dir.isLink() && dir.getLinkTarget() != null) {
            dir = dir.getLinkTarget();
        }
        // Cancellation is checked before and after the listing, so a cancelled task never hands
        // results to the UI.
        checkCancelled();
        showMessage(Messages.get(203));
        FileEntry[] list = fs.list(dir, false, this);
        checkCancelled();
        this.source = dir;
        // A null listing becomes an empty array, so the completer always gets an array.
        this.target = list == null ? new FileEntry[0] : list;
        Device.getInstance().runLater(new TaskCompleter(this));
    }

    public void cleanup() {
    }

    /**
     * The root, or the base directory that the bookmark names.
     */
    private boolean isTopLevel(AbstractFileSystem fs) throws ConnectionException {
        if (this.base.toString().equals("/")) {
            return true;
        }
        String baseDir = fs.getServer().getProperty(Bookmark.KEY_BASE_DIR);
        // Without a base directory in the bookmark, only "/" counts as the top.
        if (baseDir == null || baseDir.length() == 0) {
            return false;
        }
        // Backslashes become slashes before resolving, so a base of "\home\me" is compared as
        // "/home/me".
        return FileEntry.pathsEqual(fs.resolvePath(null, baseDir.replace('\\', '/')).toString(),
            this.base.toString());
    }

    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[] { this.base.getFactory() };
    }

    static BrowserContainer getBrowser(NavigateTask task) {
        return task.browser;
    }

    static FileEntry getSource(NavigateTask task) {
        return task.source;
    }

    static FileEntry[] getTarget(NavigateTask task) {
        return task.target;
    }
}
