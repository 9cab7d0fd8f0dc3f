import java.util.Hashtable;

/**
 * The local download cache of a remote browser tab: remote files are copied into the folder of the
 * cache bookmark (named by message 122) before another application opens them.
 */
public class CacheManager {

    /** The manager of the tab that has the focus. */
    private static CacheManager current = null;

    private MainApp app = null;

    /**
     * Null until connect finds the cache bookmark; cacheFile refuses to run while this or
     * cacheRoot is null.
     */
    private AbstractFileSystem cacheFs = null;

    private FileEntry cacheRoot = null;

    /** Local path of a cached copy to the remote entry it was copied from. */
    private final Hashtable origins = new Hashtable();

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
            // If connect throws, cacheFs is already set but cacheRoot stays null, and cacheFile
            // still treats that as not connected.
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
        // Only the current manager gives up that role, so disposing another tab's manager leaves
        // the focused one in place.
        if (current == this) {
            current = null;
        }
        if (this.cacheFs != null) {
            this.cacheFs.close();
            this.cacheFs = null;
        }
        this.cacheRoot = null;
    }

    /**
     * Copies the remote file into the cache and returns the local copy. A file larger than the
     * cache size (setting "_71", in MB) is refused; an older copy is overwritten.
     */
    public FileEntry cacheFile(FileEntry remote, UserPrompt prompt) throws ConnectionException {
        if (this.cacheFs == null || this.cacheRoot == null) {
            throw new ConnectionException(Messages.get(192), Messages.get(131));
        }
        prompt.showMessage(Messages.get(198));
        // The size checked below is only known after the attributes are fetched.
        if (!remote.isExpanded()) {
            remote.getFactory().fetchAttributes(remote, prompt);
        }
        Integer limit = SettingsStore.getInteger("_71");
        // No setting means no limit. The MB value is multiplied as a long, e.g. 5 gives 5 * 1024 *
        // 1024 = 5,242,880 bytes, with no int overflow.
        if (limit != null && remote.getSize() > limit.longValue() * 1024L * 1024L) {
            throw new ConnectionException(Messages.get(192), Messages.get(132) + remote.getShortName());
        }
        CopyOptions options = new CopyOptions(0);
        options.setConfirmOverwrite(false);
        FileEntry local = this.cacheFs.resolvePath(this.cacheRoot, remote.getShortName());
        // An existing file with the same short name is deleted first, so the copy meets nothing in
        // the way.
        if (this.cacheFs.checkExists(local, prompt)) {
            this.cacheFs.deleteFileWithListener(local, null, prompt);
        }
        new FileCopier().copy(remote, this.cacheRoot, options, false, null, null, prompt);
        // Reloads the attributes so the returned entry describes the new copy.
        this.cacheFs.fetchAttributes(local, prompt);
        return local;
    }

    /**
     * Remembers which remote file a cached copy belongs to.
     */
    public void setDirs(FileEntry local, FileEntry remote) {
        // Keyed by the local path text, so a later copy to the same path replaces the earlier
        // origin.
        this.origins.put(local.toString(), remote);
    }
}
