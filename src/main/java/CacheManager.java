/**
 * The local download cache of a remote browser tab: remote files are copied into the folder of the
 * cache bookmark (named by message 122) before another application opens them.
 */
public class CacheManager {

    /** The manager of the tab that has the focus. */
    private static CacheManager current = null;

    private MainApp app = null;

    private AbstractFileSystem cacheFs = null;

    private FileEntry cacheRoot = null;

    public CacheManager() {
    }

    /**
     * Connects the file system of the cache bookmark, if there is one.
     */
    public void connect(MainApp app, UserPrompt prompt) throws ConnectionException {
        this.app = app;
        Bookmark bookmark = Bookmark.find(Messages.get(122));
        if (bookmark != null) {
            this.cacheFs = app.lookupService(bookmark);
            this.cacheRoot = this.cacheFs.connect(prompt);
        }
    }

    /**
     * Makes this the cache of the focused tab.
     */
    public void activate() {
        current = this;
    }

    public void dispose() {
        if (current == this) {
            current = null;
        }
        if (this.cacheFs != null) {
            this.cacheFs.close2();
            this.cacheFs = null;
        }
        this.cacheRoot = null;
    }

    /**
     * Copies the remote file into the cache and returns the local copy.
     */
    public FileEntry cacheFile(FileEntry remote, UserPrompt prompt) throws ConnectionException {
        throw new RuntimeException("GAP: CacheManager.cacheFile");
    }

    /**
     * Remembers which remote file a cached copy belongs to.
     */
    public void setDirs(FileEntry local, FileEntry remote) {
        throw new RuntimeException("GAP: CacheManager.setDirs");
    }
}
