/**
 * A file system that only knows its root folder '/'. Apart from
 * connecting and disconnecting, every operation does nothing.
 */
public class RootFileSystem extends AbstractFileSystem {
    private static final Logger log4 = Logger.getLogger(RootFileSystem.class);
    
    /**
     * Resolved once in the constructor from "/" with no parent; every doConnect returns this same
     * entry.
     */
    private FileEntry root = null;
    /**
     * Null until doConnect succeeds, and null again after a successful close.
     */
    private SecureConnection connection = null;
    static Class loggerClass;

    /**
     * @throws   ConnectionException    if the root cannot be resolved
     */
    public RootFileSystem(Bookmark b) throws ConnectionException {
        super(b);
        // A null parent with the absolute path "/" yields the root entry; a failure here is meant
        // to surface as ConnectionException.
        this.root = resolvePath((FileEntry)null, "/");
        // Type 0 is the same value SettingsTask gives to entries it resolves.
        this.root.setType(0);
    }

    public FileEntry doConnect(UserPrompt prompt) throws ConnectionException {
        // When already connected the root is returned without opening a second connection.
        if(super.isConnected()) {
            return this.root;
        }
        // If the factory's connect throws, the connected flag stays false and the connection field
        // is unchanged.
        this.connection = getFactory().connect(prompt);
        super.setConnected(true);
        return this.root;
    }

    public SecureConnection getConnection() {
        return this.connection;
    }
    
    /**
     * Marks the file system disconnected and closes the connection.
     */
    public void close() {
        // The flag is cleared first, so the file system reads as disconnected even if closing the
        // connection fails.
        super.setConnected(false);
        if(this.connection != null) {
            try {
                this.connection.close();
                // The reference is only cleared after close returns normally; if close throws, the
                // throwable is swallowed and the old reference is kept.
                this.connection = null;
            } catch(Throwable t) {
                // ignore.
            }
        }
    }

    public void reconnect() {
        // Reconnecting only closes; with the connected flag now false, the next doConnect asks the
        // factory for a new connection.
        close();
    }
    
    public void resolveLink(FileEntry linkNode, UserPrompt prompt) throws ConnectionException {
    }

    public void doCopyFile(FileEntry src, FileEntry dst, UserPrompt prompt) throws ConnectionException {
    }

    public void doCopyDirectory(FileEntry src, FileEntry dst, UserPrompt prompt) throws ConnectionException {
    }
    
    /**
     * Reports the file system as neither writable nor readable.
     */
    public boolean isWritable() {
        return false;
    }

    public boolean isReadable() {
        return false;
    }

    public void deleteEntry(FileEntry entry, UserPrompt prompt) throws ConnectionException {
        return;
    }

    public boolean supportsRecursiveDelete() {
        return false;
    }

    public void deleteFile(FileEntry file, UserPrompt prompt) throws ConnectionException {
    }

    public void doRemoveDirectory(FileEntry dir, UserPrompt prompt) throws ConnectionException {
    }

    /**
     * Answers false for every entry, the root included.
     */
    public boolean exists(FileEntry file, UserPrompt prompt) throws ConnectionException {
        return false;
    }

    public void readAttributes(FileEntry file, UserPrompt prompt) throws ConnectionException {
        return;
    }

    /**
     * No support for rename here.
     */
    public void doRename(FileEntry src, String dst, UserPrompt prompt) throws ConnectionException {
        return;
    }

    /**
     * No support for creating directories here.
     */
    public FileEntry doMakeDirectory(FileEntry dirEntry, String key, UserPrompt prompt) throws ConnectionException {
        // Callers get null rather than a new entry, so they must check for it.
        return null;
    }

    /**
     * Listing a directory is not possible here.
     */
    public  FileEntry[] doList(FileEntry dir, boolean noCase,
        UserPrompt prompt) throws ConnectionException {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }

    public void writeBytes(byte[] bytes, int length, UserPrompt prompt) throws ConnectionException {
    }

    /**
     * Return the number of bytes that were read, always 0 here.
     *
     * @param     bytes            buffer to read into
     * @param     n                position
     * @param     prompt           user prompt for output
     */
    public int readBytes(byte[] bytes, int n, UserPrompt prompt) throws ConnectionException {
        // The buffer is left untouched and 0 bytes are reported.
        return 0;
    }
    
    public boolean isDirectory() {
        return false;
    }

    public void doOpen(FileEntry file, boolean create, boolean isAppend,
    UserPrompt prompt, long size, boolean truncate) throws ConnectionException {
    }

    public void cleanup(UserPrompt prompt) throws ConnectionException {
    }

    public void finish(UserPrompt prompt) {
    }
    
    public void doOpenRead(FileEntry src, long offset, UserPrompt prompt) throws ConnectionException {
    }

    public void prepare(UserPrompt prompt) throws ConnectionException {
    }

    public void release(UserPrompt prompt) {
    }

    /**
     * A missing class is turned from the checked ClassNotFoundException into a
     * NoClassDefFoundError with the same message.
     */
    static Class classForName2(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
