/*
 * Maps the file operations of an SFTP bookmark onto SftpChannel requests. doConnect builds an
 * SshTunnel, opens the sftp channel and resolves the home directory as the root. Most later
 * operations reach the channel through channel(), which fails with a retryable error once the
 * channel is gone. Reading and writing each hold one open remote handle with a running offset:
 * doOpenRead and doOpen set them, readBytes and writeBytes advance them, and finish and release
 * close them. Errors pass through failure, which makes server refusals non-retryable and transport
 * faults retryable.
 */
import java.io.IOException;
import java.util.Vector;

/**
 * The files of an SFTP bookmark: an SSH tunnel to the server and an sftp channel on it.
 */
public class SftpFileSystem extends AbstractFileSystem {

    private static Logger log = Logger.getLogger(SftpFileSystem.class);

    /** Largest block asked for or sent in one request. */
    private static final int BLOCK = 32768;

    /** Largest block written in one request: it fits one channel packet. */
    private static final int WRITE_BLOCK = 16000;

    /**
     * Set by doConnect and cleared by reconnect, together with sftp.
     */
    private SshTunnel tunnel = null;

    private SftpChannel sftp = null;

    /**
     * Handle of the file open for reading, with the offset of the next read; null when no file is
     * open.
     */
    private byte[] readHandle = null;

    private long readOffset = 0;

    /**
     * Handle of the file open for writing, with the offset of the next write; null when no file is
     * open.
     */
    private byte[] writeHandle = null;

    private long writeOffset = 0;

    public SftpFileSystem(Bookmark server) throws ConnectionException {
        super(server);
        // reads from an offset and appends, so transfers can resume
        setFile(true);
        setLink(true);
        // Any bookmark type other than SFTP fails with message 192 and the bookmark's text.
        if (server.getType().byteValue() != Bookmark.TYPE_SFTP.byteValue()) {
            throw new ConnectionException(Messages.getInstance().get(192), "Invalid server: "
                    + server.toString());
        }
    }

    /**
     * A failure of the transport may be retried after a reconnect; a refusal of the server
     * (missing file, no permission) may not.
     */
    private ConnectionException failure(int message, String detail, Exception e) {
        if (e instanceof BaseException) {
            // Example: removing a missing file leaves lastStatus 2, which gives message 218 with
            // retry off. Status 3 (permission denied) gives 197, and other statuses keep the
            // caller's message. An IOException keeps its cause and is marked retryable.
            int code = sftp == null ? 0 : sftp.lastStatus;
            return new ConnectionException(Messages.getInstance().get(
                    code == SftpChannel.NO_SUCH_FILE ? 218 : code == 3 ? 197 : message),
                    detail + " " + e.getMessage(), false);
        }
        return new ConnectionException(Messages.getInstance().get(message), detail, e, true);
    }

    private SftpChannel channel() throws ConnectionException {
        // A missing or closed channel marks the file system disconnected before the retryable
        // error is thrown, so the caller can connect again.
        if (sftp == null || !sftp.isConnected()) {
            setConnected(false);
            throw new ConnectionException(Messages.getInstance().get(196), true);
        }
        return sftp;
    }

    public FileEntry doConnect(UserPrompt prompt) throws ConnectionException {
        // Any earlier channel and tunnel are dropped first.
        reconnect();
        tunnel = new SshTunnel(getServer(), getFactory());
        sftp = tunnel.openSftp(prompt);
        try {
            // A realpath of "." returns the login directory. A slash is added when missing, so the
            // root resolves as a directory path.
            String home = sftp.realPath(".");
            setConnected(true);
            FileEntry root = resolvePath(null, home.endsWith("/") ? home : home + "/");
            root.setType(FileEntry.FILE_TYPE_DIR);
            return root;
        } catch (Exception e) {
            throw failure(241, "", e);
        }
    }

    public void disconnect() {
        reconnect();
        super.disconnect();
    }

    public void resolveLink(FileEntry file, UserPrompt prompt) throws ConnectionException {
        String path = getFullPath(file, false);
        try {
            // The target's attributes come from stat (following the link) and its absolute path
            // from realpath. A refusal of either by the server is treated as a link with no
            // target.
            long[] attributes = channel().stat(path, true);
            String target = channel().realPath(path);
            FileEntry entry = resolvePath(null, target);
            setAttributes(entry, attributes);
            file.setLinkTarget(entry);
        } catch (BaseException e) {
            // a dead link
            file.setLinkTarget((FileEntry) null);
        } catch (IOException e) {
            throw failure(240, path, e);
        }
    }

    private static void setAttributes(FileEntry entry, long[] attributes) {
        long permissions = attributes[SftpChannel.PERMISSIONS];
        if (permissions != -1) {
            // The file type bits (mask 0170000) select directory (0040000), link (0120000, type 2)
            // or plain file. The owner read and write bits set readable and writable. Without
            // permissions the entry keeps its current type.
            int kind = (int) (permissions & 0170000);
            entry.setType(kind == 0040000 ? FileEntry.FILE_TYPE_DIR
                    : kind == 0120000 ? 2 : FileEntry.FILE_TYPE_FILE);
            entry.setReadable((permissions & 0400) != 0);
            entry.setWritable((permissions & 0200) != 0);
        }
        // Directories and entries of unknown size get size 0.
        entry.setSize(entry.isDirectory() || attributes[SftpChannel.SIZE] < 0 ? 0
                : attributes[SftpChannel.SIZE]);
        if (attributes[SftpChannel.MTIME] != -1) {
            // The server sends seconds, so 90 becomes 90000 milliseconds.
            entry.setModified(attributes[SftpChannel.MTIME] * 1000);
        }
    }

    public void close() {
        // Closes the read handle, then the write handle; the connection stays open.
        finish(null);
        release(null);
    }

    /**
     * Drops the connection; the next operation connects again.
     */
    public void reconnect() {
        // The handles are dropped without close requests, because the channel they belong to is
        // closed next.
        readHandle = null;
        writeHandle = null;
        if (sftp != null) {
            sftp.close();
            sftp = null;
        }
        if (tunnel != null) {
            tunnel.disconnect();
            tunnel = null;
        }
        setConnected(false);
    }

    public void doCopyFile(FileEntry source, FileEntry target, UserPrompt prompt)
            throws ConnectionException {
        log.error("not implemented");
    }

    public void doCopyDirectory(FileEntry sourceDir, FileEntry directory, UserPrompt prompt)
            throws ConnectionException {
        log.error("not implemented");
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isReadable() {
        return false;
    }

    public void deleteEntry(FileEntry file, UserPrompt prompt) throws ConnectionException {
        log.error("not implemented");
    }

    public boolean supportsRecursiveDelete() {
        return false;
    }

    public void doRemoveDirectory(FileEntry file, UserPrompt prompt) throws ConnectionException {
        String path = getFullPath(file, false);
        try {
            channel().rmdir(path);
        } catch (Exception e) {
            throw failure(190, path, e);
        }
    }

    public void deleteFile(FileEntry file, UserPrompt prompt) throws ConnectionException {
        String path = getFullPath(file, false);
        try {
            // Directories go through rmdir; everything else goes through remove.
            if (file.isDirectory()) {
                channel().rmdir(path);
            } else {
                channel().remove(path);
            }
        } catch (Exception e) {
            throw failure(243, path, e);
        }
    }

    public boolean exists(FileEntry file, UserPrompt prompt) throws ConnectionException {
        String path = getFullPath(file, false);
        try {
            // Uses lstat, so a link whose target is gone still counts as existing.
            channel().stat(path, false);
            return true;
        } catch (BaseException e) {
            // Only a missing-file status means false; any other refusal is an error.
            if (sftp.lastStatus == SftpChannel.NO_SUCH_FILE) {
                return false;
            }
            throw failure(238, path, e);
        } catch (IOException e) {
            throw failure(238, path, e);
        }
    }

    public void readAttributes(FileEntry file, UserPrompt prompt) throws ConnectionException {
        String path = getFullPath(file, false);
        try {
            setAttributes(file, channel().stat(path, false));
        } catch (Exception e) {
            throw failure(240, path, e);
        }
    }

    public void doRename(FileEntry source, String name, UserPrompt prompt)
            throws ConnectionException {
        String path = getFullPath(source, false);
        // The new path is the source's getPath plus the new name. A trailing slash is cut unless
        // the path is just "/", so "/home/" + "docs/" becomes "/home/docs".
        String target = source.getPath() + name;
        if (target.length() > 1 && target.endsWith("/")) {
            target = target.substring(0, target.length() - 1);
        }
        try {
            channel().rename(path, target);
        } catch (Exception e) {
            throw failure(189, path, e);
        }
    }

    /**
     * Creates the directory, or returns it when it exists already.
     */
    public FileEntry doMakeDirectory(FileEntry parent, String name, UserPrompt prompt)
            throws ConnectionException {
        FileEntry dir = resolvePath(parent, name);
        dir.setType(FileEntry.FILE_TYPE_DIR);
        String path = getFullPath(dir, false);
        // An existing entry is returned when it is a directory and refused with message 185 when
        // it is not. Mkdir is sent only when nothing exists at that path.
        if (exists(dir, prompt)) {
            readAttributes(dir, prompt);
            if (!dir.isDirectory()) {
                throw new ConnectionException(Messages.getInstance().get(185), path);
            }
            return dir;
        }
        try {
            channel().mkdir(path);
        } catch (Exception e) {
            throw failure(185, path, e);
        }
        return dir;
    }

    public FileEntry[] doList(FileEntry dir, boolean needResolveLinks, UserPrompt prompt)
            throws ConnectionException {
        String path = getFullPath(dir, false);
        Vector list;
        try {
            list = channel().list(path);
        } catch (Exception e) {
            throw failure(244, path, e);
        }
        // Every listed entry gets the directory path with a trailing slash as its parent path.
        String parent = path.endsWith("/") ? path : path + "/";
        Vector entries = new Vector();
        // list returns a name and its attributes by turns, so the loop steps by two.
        for (int i = 0; i < list.size(); i += 2) {
            String name = (String) list.elementAt(i);
            // "." and ".." are always dropped; other names starting with a dot are dropped only
            // when hidden files are not shown.
            if (name.equals(".") || name.equals("..")
                    || (!ByteUtil.showHidden() && name.startsWith("."))) {
                continue;
            }
            // Created as a plain file; setAttributes changes the type when the server sent
            // permissions.
            FileEntry entry = new FileEntry(this, name, parent, FileEntry.FILE_TYPE_FILE);
            setAttributes(entry, (long[]) list.elementAt(i + 1));
            entry.setExpanded(true);
            entries.addElement(entry);
        }
        FileEntry[] result = new FileEntry[entries.size()];
        entries.copyInto(result);
        return result;
    }

    public void writeBytes(byte[] buffer, int size, UserPrompt prompt) throws ConnectionException {
        if (writeHandle == null) {
            throw new ConnectionException(Messages.getInstance().get(188));
        }
        try {
            // Sent in WRITE_BLOCK pieces at the running offset: 40000 bytes go as 16000, 16000 and
            // 8000, and writeOffset grows by 40000. After a failure, the offset counts only the
            // pieces written before it.
            for (int off = 0; off < size; off += WRITE_BLOCK) {
                int n = Math.min(WRITE_BLOCK, size - off);
                channel().write(writeHandle, writeOffset, buffer, off, n);
                writeOffset += n;
            }
        } catch (Exception e) {
            throw failure(173, "", e);
        }
    }

    public int readBytes(byte[] buffer, int size, UserPrompt prompt) throws ConnectionException {
        if (readHandle == null) {
            throw new ConnectionException(Messages.getInstance().get(188));
        }
        try {
            // One request of at most BLOCK bytes, so fewer than size bytes may come back. At end
            // of file, -1 leaves the offset unchanged.
            int n = channel().read(readHandle, readOffset, buffer, 0, Math.min(BLOCK, size));
            if (n > 0) {
                readOffset += n;
            }
            return n;
        } catch (Exception e) {
            throw failure(172, "", e);
        }
    }

    /**
     * The size of a file is known, so a short copy is found out.
     */
    public boolean isDirectory() {
        return true;
    }

    /**
     * Opens the file for writing: appended to when append is set, else created empty.
     */
    public void doOpen(FileEntry file, boolean create, boolean append, UserPrompt prompt,
            long size, boolean exact) throws ConnectionException {
        String path = getFullPath(file, false);
        // Any earlier write handle is closed first.
        release(prompt);
        try {
            writeOffset = 0;
            // Append opens with write and create and starts at the file's current size, following
            // links. Otherwise, truncate makes the file empty.
            if (append) {
                writeHandle = channel().open(path, 2 | 8);
                writeOffset = channel().stat(path, true)[SftpChannel.SIZE];
            } else {
                writeHandle = channel().open(path, 2 | 8 | 16);
            }
        } catch (Exception e) {
            throw failure(187, path, e);
        }
    }

    public void cleanup(UserPrompt prompt) throws ConnectionException {
        release(prompt);
    }

    public void release(UserPrompt prompt) {
        byte[] handle = writeHandle;
        // The field is cleared before the close, so a failed close leaves no stale handle.
        writeHandle = null;
        close(handle);
    }

    private void close(byte[] handle) {
        // Skipped when no handle is open or the channel is gone. A failed close is logged, not
        // thrown.
        if (handle != null && sftp != null) {
            try {
                sftp.closeHandle(handle);
            } catch (Exception e) {
                log.errorCause("close failed", e);
            }
        }
    }

    public void doOpenRead(FileEntry file, long skip, UserPrompt prompt)
            throws ConnectionException {
        String path = getFullPath(file, false);
        // Any earlier read handle is closed first.
        finish(prompt);
        try {
            // Opened read only. The offset starts at skip, so a transfer can resume partway
            // through the file.
            readHandle = channel().open(path, 1);
            readOffset = skip;
        } catch (Exception e) {
            throw failure(186, path, e);
        }
    }

    public void prepare(UserPrompt prompt) throws ConnectionException {
        finish(prompt);
    }

    public void finish(UserPrompt prompt) {
        byte[] handle = readHandle;
        // The field is cleared before the close, as in release.
        readHandle = null;
        close(handle);
    }
}
