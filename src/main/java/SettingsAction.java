/**
 * Background task started from the main menu's "Clear Download Cache" item: removes the files and
 * folders in the folder of the cache bookmark (named by message 122).
 */
public class SettingsAction extends UiCommand {
    private final MainMenu menu;
    private final MainApp app;
    /**
     * Set by execute and released by cleanup; null before connecting and after cleanup.
     */
    private AbstractFileSystem cacheFs = null;

    public SettingsAction(MainMenu menu, MainApp app) {
        super(app);
        this.menu = menu;
        this.app = app;
    }

    public void execute() throws ConnectionException {
        // Without the cache bookmark there is nothing to clear, so the task fails with messages
        // 192 and 123.
        Bookmark bookmark = Bookmark.find(Messages.get(122));
        if (bookmark == null) {
            throw new ConnectionException(Messages.get(192), Messages.get(123));
        }
        cacheFs = app.lookupService(bookmark);
        FileEntry root = cacheFs.connect(this);
        FileEntry[] entries = cacheFs.list(root, false, this);
        // A null listing counts as empty. Folders go through removeDirectory and plain files
        // through deleteFileWithListener; entries that are neither are skipped.
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].isDirectory()) {
                cacheFs.removeDirectory(entries[i], this);
            } else if (entries[i].isFile()) {
                cacheFs.deleteFileWithListener(entries[i], null, this);
            }
        }
    }

    public void cleanup() {
        if (cacheFs != null) {
            cacheFs.close();
            cacheFs = null;
        }
    }

    /**
     * Reports the open file system as the only handler, or null before execute connects and after
     * cleanup.
     */
    public AbstractFileSystem[] getHandlers() {
        return cacheFs == null ? null : new AbstractFileSystem[] { cacheFs };
    }

    public BrowserWindow getFallbackHandler() {
        return menu;
    }
}
