/*
 * Implements a file system over the Java ME FileConnection API. FileEntry objects are mapped to
 * file URLs through PathMapping and the roots that FileSystemRoots lists. A virtual root, named
 * "/" with an empty path, lists the available device roots and is refused for open, rename and
 * delete. Most operations open a short-lived connection with openConnection, which records it in a
 * shared list, and close it with closeConnection, which removes it; reconnect closes everything
 * still listed. Reads and writes keep state between calls: doOpenRead or doOpen stores a
 * connection and stream in fields, readBytes or writeBytes use them, and finish or release close
 * them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class LocalFileInterface extends AbstractFileSystem {

    private static Logger log2 =
	Logger.getLogger(LocalFileInterface.class);

    /** Message codes (Messages texts) used by this file system. */
    private static final int ERROR_PERMISSIONDENIED = 197;
    private static final int FILE_NOT_EXIST = 218;
    private static final int ERROR_INVALID_CONFIGURATION = 192;
    private static final int ERROR_RENAME = 189;
    private static final int DELETEFILE = 243;
    private static final int FILELIST = 244;
    private static final int ERROR_WRITEFILE = 173;
    private static final int ERROR_UPLOADFILE = 187;
    private static final int ERROR_READFILE = 172;
    private static final int ERROR_INVALID_STATE = 188;
    private static final int ERROR_DOWNLOADFILE = 186;
    private static final int ERROR_CREATINGDIR = 185;
    private static final int OPENFILE = 186;
    private static final int NOTADIRECTORY = 185;

    /** connection of the file being read */
    private FileConnection readConnection;

    /** connection of the file being written */
    private FileConnection writeConnection;

    /**
     * Closed and reset by reconnect together with the read and write connections.
     */
    private FileConnection spareConnection;

    /** input stream for reading files */
    private InputStream readStream;

    /** output stream for writing file */
    private OutputStream writeStream;

    /**
     * Root entry cached by doConnect, so the base directory is resolved only once per instance.
     */
    private FileEntry rootFile;

    /**
     * Every connection opened by openConnection, guarded by synchronizing on the list itself;
     * closeConnection removes entries and reconnect closes all of them.
     */
    private ObjectList connections;

    /**
     * Rejects any bookmark whose type byte differs from TYPE_MOBILE; the check runs after the
     * fields and superclass flags are already set.
     */
    public LocalFileInterface(Bookmark server)
	throws ConnectionException {
	super(server);
	connections = new ObjectList(5);
	readConnection = null;
	writeConnection = null;
	spareConnection = null;
	readStream = null;
	writeStream = null;
	rootFile = null;
	setFile(true);
	setLink(true);
	if (log2.isTraceEnabled())
	    log2.trace(this.getClass().getName() + " init");
	if (server.getType().byteValue() != Bookmark.TYPE_MOBILE.byteValue())
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_INVALID_CONFIGURATION), "Invalid server: "
		+ server.toString());
    }

    /**
     * Links are not resolved: the link target is always cleared.
     */
    public void resolveLink(FileEntry file, UserPrompt prompt)
	throws ConnectionException {
	if (log2.isDebugEnabled())
	    log2.debug("links not supported");
	file.setLinkTarget((FileEntry) null);
    }

    /**
     * Only a connection that opens and reports that the entry is absent yields false. A
     * SecurityException or any other failure returns true, so true means "exists or could not be
     * checked", and callers must not treat it as proof.
     */
    @Override
    public boolean exists(FileEntry entry, UserPrompt prompt)
	throws ConnectionException {
	// The virtual root has no URL of its own, so it is reported as present without opening a
	// connection.
	if (entry.getShortName().equals("/") && entry.getPath().equals(""))
	    return true;
	FileConnection connection = null;
	try {
	    connection = openConnection(entry, false);
	    return connection.exists();
	} catch (SecurityException se) {
	    return true;
	} catch (Exception cex) {
	    if (log2.isWarnEnabled())
		log2.debugCause(Messages.getInstance().get(OPENFILE)
		    + " " + entry.toString(), cex);
	    return true;
	} finally {
	    closeConnection(connection);
	}
    }

    /**
     * closes a connection and removes it from the list of connections
     * 
     * @param connection
     */
    private void closeConnection(FileConnection connection) {
	// A null connection is ignored, which lets catch and finally blocks call this without checking
	// whether the open succeeded.
	if (connection != null)
	    try {
		connection.close();
	    } catch (Exception e) {
		log2.errorCause(
		    "(LocalFileInterface)problem closing fileconnection", e);
	    } finally {
		// Removal sits in finally, so a connection whose close threw is still dropped from the
		// list and reconnect will not try it again.
		synchronized (connections) {
		    connections.removeElement(connection);
		}
	    }
    }

    /**
     * Does nothing when no read is open; otherwise closes the stream, then the connection.
     */
    public void finish(UserPrompt prompt) {
	try {
	    if (readConnection == null)
		return;
	    if (readStream != null)
		readStream.close();
	} catch (Exception cex) {
	    log2.errorCause(
		"Close file after read/write failed: "
		    + readConnection.getName(), cex);
	} finally {
	    closeConnection(readConnection);
	    // Clearing the field makes a later readBytes fail with ERROR_INVALID_STATE instead of
	    // using a closed stream.
	    readConnection = null;
	}
    }

    public void prepare(UserPrompt prompt) throws ConnectionException {
	// Closes any read left open by an earlier transfer before new work begins.
	finish(prompt);
    }

    /**
     * Write counterpart of finish: flushes before closing so buffered bytes reach the file, then
     * drops the connection.
     */
    public void release(UserPrompt prompt) {
	try {
	    if (writeConnection == null)
		return;
	    if (writeStream != null) {
		writeStream.flush();
		writeStream.close();
	    }
	} catch (Exception cex) {
	    log2.errorCause(
		"Close file after read/write failed: "
		    + writeConnection.getName(), cex);
	} finally {
	    closeConnection(writeConnection);
	    writeConnection = null;
	}
    }

    public void cleanup(UserPrompt prompt) throws ConnectionException {
	// Same as release: any open write is flushed and closed.
	release(prompt);
    }

    /**
     * Resolves the bookmark's base directory on the first call and caches it in rootFile.
     */
    public FileEntry doConnect(UserPrompt prompt) throws ConnectionException {
	if (rootFile == null) {

	    // refresh roots if needed
	    if (!FileSystemRoots.isListed()) {
		FileSystemRoots.refreshRoots();
	    }

	    // Normalization example: a null or empty base becomes "/", which resolvePath turns into
	    // the virtual root; "/e:/data" becomes "/e:/data/" so it resolves as a directory.
	    String baseDir =
		super.getServer().getProperty(Bookmark.KEY_BASE_DIR);
	    if (baseDir == null || baseDir.length() == 0)
		baseDir = "/";
	    else
		if (!baseDir.endsWith("/"))
		    baseDir = baseDir + "/";
	    FileEntry f = resolvePath(null, baseDir);
	    // The type is forced to directory whatever resolvePath inferred.
	    f.setType(FileEntry.FILE_TYPE_DIR);
	    f.setReadable(true);
	    rootFile = f;
	}
	return rootFile;

    }

    public boolean isDirectory() {
	return true;
    }

    /**
     * Used to close all open connections without logging off!
     */
    public void close() {

	// Shares all of its behavior with reconnect.
	reconnect();
    }

    /**
     * Closes all open connections and assign null to the current read and write
     * connections!
     */
    public void reconnect() {
	// Holds the list lock for the whole sweep; Java monitors are reentrant, so the nested
	// synchronized blocks in closeConnection, reached through finish and release, do not block
	// here.
	synchronized (connections) {
	    int closed = 0;
	    int failed = 0;
	    // Each close is attempted even after another fails; the counts only feed the debug
	    // message.
	    for (int i = 0; i < connections.getSize(); i++) {
		try {
		    ((FileConnection) connections.get(i)).close();
		    closed++;
		} catch (Exception e) {
		    log2.errorCause("Closing failed.", e);
		    failed++;
		}
	    }
	    if (log2.isDebugEnabled())
		log2.debug(new StringBuffer().append("Closed ").append(closed)
		    .append(". Failed: ").append(failed).toString());
	    // Closes the streams and clears the read and write fields, whose connections the loop has
	    // already closed.
	    finish(null);
	    release(null);
	    if (spareConnection != null) {
		closeConnection(spareConnection);
		spareConnection = null;
	    }
	}
    }

    /**
     * Opens read-write, requires the entry to exist and be writable, deletes it, then checks that
     * it is gone.
     */
    public void deleteFile(FileEntry target, UserPrompt prompt)
	throws ConnectionException {
	// The virtual root cannot be deleted.
	if (target.getShortName().equals("/") && target.getPath().equals(""))
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), target.getShortName());
	FileConnection connection = null;
	try {
	    connection = openConnection(target, true);
	    if (!connection.exists())
		throw new ConnectionException(Messages.getInstance().get(
		    FILE_NOT_EXIST), target.getShortName());
	    if (!connection.canWrite())
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_PERMISSIONDENIED), target.getShortName());
	    connection.delete();
	    // A delete that returns without error but leaves the entry present is turned into an
	    // IOException, so it ends up wrapped like any other failure.
	    if (connection.exists())
		throw new IOException("Delete failed, file or directory still "
		    + "exists: " + target.getShortName());
	} catch (SecurityException sEx) {
	    // A permission denial is reported under DELETEFILE without a cause attached.
	    throw new ConnectionException(Messages.getInstance().get(
		DELETEFILE), "Permission denied. "
		+ target.toString());
	} catch (ConnectionException cex) {
	    // The method's own ConnectionExceptions, such as FILE_NOT_EXIST, are also rewrapped under
	    // DELETEFILE, with the original kept as the cause.
	    throw new ConnectionException(Messages.getInstance().get(
		DELETEFILE), target.toString(), cex);
	} catch (Exception cex) {
	    throw new ConnectionException(Messages.getInstance().get(
		DELETEFILE), target.toString(), cex);
	} finally {
	    closeConnection(connection);
	}
    }

    /**
     * Follows the same pattern as deleteFile but renames in place, and the result is checked on a
     * copy that carries the new name.
     */
    public void doRename(FileEntry file, String newName, UserPrompt prompt)
	throws ConnectionException {
	if (file.getShortName().equals("/") && file.getPath().equals(""))
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), file.getShortName());
	FileConnection connection = null;
	try {
	    connection = openConnection(file, true);
	    if (!connection.exists()) {
		closeConnection(connection);
		throw new ConnectionException(Messages.getInstance().get(
		    FILE_NOT_EXIST), file.getShortName());
	    }
	    if (!connection.canWrite()) {
		closeConnection(connection);
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_PERMISSIONDENIED), file.getShortName());
	    }
	    // The renamed file is checked through a new connection: MicroEmulator's connection keeps
	    // testing the old name after a rename.
	    connection.rename(newName);
	    FileEntry renamed = file.copy();
	    renamed.setName(newName);
	    // Because exists returns true when its check fails, this only catches a rename after which
	    // a fresh connection positively reports the new name as missing.
	    if (!exists(renamed, prompt))
		throw new IOException("rename failed: "
		    + connection.getName());
	} catch (SecurityException sEx) {
	    // Every failure is reported under ERROR_RENAME; the finally block closes the connection
	    // even where it was already closed before a throw.
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_RENAME), "Permission denied. "
		+ file.toString());
	} catch (ConnectionException cex) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_RENAME), file.toString(), cex);
	} catch (Exception cex) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_RENAME), file.toString(), cex);
	} finally {
	    closeConnection(connection);
	}
    }

    /**
     * Opens a connection to the given file or directory
     * 
     * @param fileEntry
     *            the file or directory to open the connection to has to be a
     *            fileSystemNode
     * @param writable
     *            true to open in Connector.READ_WRITE mode, else
     *            Connector.READ
     * @return the opened connection
     * @throws ConnectionException
     */
    private FileConnection openConnection(FileEntry fileEntry, boolean writable)
	    throws ConnectionException {

	// The virtual root has no file URL, so opening it is refused.
	if (fileEntry.getShortName().equals("/")
		&& fileEntry.getPath().equals(""))
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), fileEntry.toString(), false);
	// The entry must be a FileSystemNode; this cast runs outside the try, so any other type fails
	// with an unwrapped ClassCastException.
	FileSystemNode fileNode = (FileSystemNode) fileEntry;
	FileConnection connection = null;
	try {
	    String fileName = PathMapping.toFileUrl(fileNode);
	    // FileConnection expects directory URLs to end with "/", so one is added for directories.
	    if (fileNode.isDirectory() && !fileName.endsWith("/"))
		fileName = fileName + "/";
	    if (log2.isDebugEnabled())
		log2.debug("setting fileconnection: '" + fileName
		    + "' writable: " + writable);
	    if (writable) {
		connection =
		    (FileConnection) Connector.open(fileName,
			Connector.READ_WRITE);
	    } else
		connection =
		    (FileConnection) Connector.open(fileName, Connector.READ);
	    // Registered so that reconnect can close it later; callers must release it with
	    // closeConnection to remove it again.
	    synchronized (connections) {
		connections.add(connection);
	    }
	} catch (SecurityException sEx) {
	    // Rethrown unchanged so callers can handle a permission denial themselves: exists returns
	    // true, and readAttributes marks the entry unreadable.
	    throw sEx;

	} catch (IllegalArgumentException iaEx) {
	    iaEx.printStackTrace();
	    // The connection is usually still null here because Connector.open threw, and
	    // closeConnection ignores null.
	    closeConnection(connection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), fileEntry.toString(), iaEx);
	} catch (Exception cex) {
	    cex.printStackTrace();
	    closeConnection(connection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), fileEntry.toString(), cex,
		true);
	}
	// Guards against a Connector implementation that returns null instead of throwing.
	if (connection == null)
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_INVALID_CONFIGURATION),
		"Failed to open FileConnection.  Connector returned null: "
		    + fileNode);
	return connection;
    }

    /**
     * lists all files in a directory that are accessible
     * 
     * @param dir
     * @param checkAccess
     *            true to check read/write access for each member of the
     *            directory
     * @param prompt
     */
    public FileEntry[] doList(FileEntry dir, boolean checkAccess,
	    UserPrompt prompt) throws ConnectionException {
	// For the virtual root, returns one directory entry per listed root that exists reports as
	// present; a root whose check throws is logged and left out.
	if (dir.getShortName().equals("/") && dir.getPath().equals("")) {
	    PathMapping[] roots = FileSystemRoots.getRoots();
	    ObjectList files = new ObjectList(roots.length);
	    for (int i = 0; i < roots.length; i++) {
		FileSystemNode root = (FileSystemNode) resolvePath(null,
		    roots[i].getPublicPath());
		try {
		    if (exists(root, prompt))
			files.add(root);
		    else if (log2.isDebugEnabled())
			log2.debug("not available: " + root.getShortName());
		} catch (Exception ex) {
		    if (log2.isDebugEnabled())
			log2.debugCause("not available: " + root.getShortName(), ex);
		}
	    }
	    // Sized from the roots actually added, not from roots.length.
	    FileEntry[] result = new FileEntry[files.getSize()];
	    files.toArray(result);
	    return result;
	}
	// Returned empty only if the try block ends without reassigning it.
	FileEntry[] files = new FileEntry[0];

	FileConnection connection = null;
	try {
	    connection = openConnection(dir, false);

	    // A SecurityException from exists() is mapped here to ERROR_PERMISSIONDENIED with the
	    // path, rather than being caught by the outer handler.
	    try {
		if (!connection.exists())
		    throw new ConnectionException(Messages.getInstance().get(
			FILE_NOT_EXIST), dir.getShortName());
	    } catch (SecurityException sex) {
		throw new ConnectionException(Messages.getInstance().get(ERROR_PERMISSIONDENIED),
			new StringBuffer().append(" ").append(dir.toString())
		    .toString());
	    }
	    // The second argument asks for hidden entries too; filtering them out is left to the
	    // showHidden setting below.
	    final Enumeration e = connection.list("*", true);
	    final ObjectList entryList = new ObjectList();
	    String fileName = null;
	    while (e.hasMoreElements()) {
		fileName = (String) e.nextElement();
		// Null names are skipped, and so are names starting with "." unless hidden files are
		// shown.
		if (fileName == null || !ByteUtil.showHidden()
		    && fileName.startsWith("."))
		    continue;
		// In strict mode, duplicate names from the device are dropped; contains scans the list, so
		// this costs quadratic time in the number of entries.
		if (ByteUtil.isStrict() && entryList.contains(fileName)) {
		    if (log2.isDebugEnabled())
			log2.debug("entry listed twice: " + fileName);
		    continue;
		}
		entryList.add(fileName);
	    }
	    files = new FileEntry[entryList.getSize()];
	    fileName = null;
	    String parentPath = dir.toString();
	    if (!parentPath.endsWith("/"))
		parentPath = parentPath + "/";
	    FileSystemNode newNode = null;
	    // Every child node shares the directory's root mapping, so a directory without one cannot
	    // be listed.
	    PathMapping source = ((FileSystemNode) dir).getSource();
	    if (source == null)
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_INVALID_CONFIGURATION),
		    "No filesystem root found!");
	    for (int i = 0; i < files.length; i++) {
		fileName = (String) entryList.get(i);
		newNode =
		    new FileSystemNode(this, fileName, parentPath,
			((fileName.endsWith("/")) ? FileEntry.FILE_TYPE_DIR
			    : FileEntry.FILE_TYPE_FILE), source);
		// In strict mode, each entry is confirmed with a separate connection; an entry reported
		// absent is skipped with continue, leaving null in its slot.
		if (ByteUtil.isStrict()) {

		    try {
			if (!exists(newNode, prompt)) {
			    if (log2.isDebugEnabled())
				log2.debug("file does not exist: "
				    + newNode.toString());
			    continue;
			}
		    } catch (IllegalArgumentException iarg) {
			if (log2.isErrorEnabled())
			    log2.errorCause(
				"failed to check existance for: "
				    + newNode.toString(), iarg);
		    }
		}
		// When attributes cannot be read, the entry is still listed but marked neither readable
		// nor writable.
		if (ByteUtil.isStrict() || checkAccess)
		    try {
			readAttributes(newNode, prompt);
		    } catch (Exception cex) {
			newNode.setWritable(false);
			newNode.setReadable(false);
			if (log2.isErrorEnabled())
			    log2.errorCause(
				"failed to get attributes for: "
				    + newNode.toString(), cex);
		    }
		if (log2.isDebugEnabled())
		    log2.debug("next: " + newNode.getShortName() + " "
			+ newNode.isDirectory());
		files[i] = newNode;

	    }
	    // Compacts away the null slots left by skipped entries while keeping their order; for
	    // example, 5 names with 2 reported missing give a 3-element array.
	    int nulls = 0;
	    for (int k = 0; k < files.length; k++) {
		if (files[k] == null)
		    nulls++;
	    }
	    if (nulls > 0) {
		int index = 0;
		FileEntry[] tmpFiles = new FileEntry[files.length - nulls];
		for (int k = 0; k < files.length; k++) {
		    if (files[k] != null) {
			tmpFiles[index++] = files[k];
		    }
		}
		files = tmpFiles;
	    }
	} catch (IllegalArgumentException ilEx) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), dir.toString());
	} catch (SecurityException e) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), dir.toString());
	} catch (ConnectionException cex) {
	    cex.printStackTrace();
	    throw new ConnectionException(Messages.getInstance().get(FILELIST),dir.toString(), cex);
	} catch (Exception cex) {
	    cex.printStackTrace();
	    
	    throw new ConnectionException(Messages.getInstance().get(FILELIST),dir.toString(), cex);
	} finally {
	    closeConnection(connection);
	}

	return files;
    }

    public FileEntry doMakeDirectory(FileEntry parent, String name,
	    UserPrompt prompter) throws ConnectionException {
	// Creating directly under the virtual root is refused.
	if (parent.toString().equals("/"))
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED),
		"Cannot write in file system root.");
	FileEntry newDir = resolvePath(parent, name);
	newDir.setType(FileEntry.FILE_TYPE_DIR);
	// An existing entry is returned as is when it is a directory. Because exists returns true on
	// failed checks, a path that cannot be checked also takes this branch.
	if (exists(newDir, prompter)) {
	    if (!newDir.isExpanded())
		readAttributes(newDir, prompter);
	    if (!newDir.isDirectory())
		throw new ConnectionException(Messages.getInstance().get(
		    NOTADIRECTORY), newDir.toString());
	    return newDir;
	}

	FileConnection connection = null;
	try {
	    connection = openConnection(newDir, true);
	    // After mkdir, the directory is made readable and writable, then checked for existence so
	    // that a silent failure becomes an IOException.
	    connection.mkdir();
	    connection.setReadable(true);
	    connection.setWritable(true);
	    if (!connection.exists())
		throw new IOException(
		    "Mkdir failed, directory has not been created!");
	} catch (SecurityException sEx) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), new StringBuffer().append(
		" ").append(newDir.toString()).toString());
	} catch (ConnectionException e) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_CREATINGDIR), name, e);
	} catch (Exception e) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_CREATINGDIR), name, e);
	} finally {
	    closeConnection(connection);
	}
	return newDir;
    }

    public void doOpenRead(FileEntry entry, long offset, UserPrompt prompter)
	throws ConnectionException {
	try {
	    // Stored in a field because readBytes and finish work on it later; the stream is opened
	    // before the offset is checked.
	    readConnection = openConnection(entry, false);

	    if (!readConnection.exists())
		throw new ConnectionException(Messages.getInstance().get(
		    FILE_NOT_EXIST), entry.getShortName());
	    if (!readConnection.canRead())
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_PERMISSIONDENIED), entry.getShortName());
	    readStream = readConnection.openInputStream();
	    long size = readConnection.fileSize();
	    // An offset at or past the end is rejected: with size 100, offset 100 fails and offset 99
	    // skips 99 bytes. When the size is 0, no check is made and the skip alone handles the
	    // offset.
	    if (size > 0 && size <= offset)
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_INVALID_CONFIGURATION),
		    "Invalid offset: " + offset + " " + entry.getShortName());
	    if (offset > 0)
		ByteUtil.skipFully(readStream, offset);
	} catch (SecurityException sEx) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), new StringBuffer().append(
		" ").append(entry.toString()).toString());
	} catch (ConnectionException cex) {
	    closeConnection(readConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_DOWNLOADFILE), entry.toString(), cex);
	} catch (Exception cex) {
	    closeConnection(readConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_DOWNLOADFILE), entry.toString(), cex);
	}
    }

    public void doOpen(FileEntry entry, boolean dumpnew, boolean append,
	    UserPrompt prompter, long size, boolean createUploaddir)
	throws ConnectionException {
	// An entry whose parent path is "/" would sit directly in the virtual root beside the device
	// roots, so writing there is refused.
	if (entry.getPath().equals("/"))
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED),
		"Cannot write in file system root.");
	try {
	    writeConnection = openConnection(entry, true);
	    // When dumpnew is set, an existing file is only logged; it is reused rather than
	    // recreated.
	    if (dumpnew && writeConnection.exists())
		if (log2.isDebugEnabled())
		    log2.debug("attempted to create already existing file: "
			+ entry.getShortName());
	    if (dumpnew && !writeConnection.exists())
		writeConnection.create();
	    writeConnection.setReadable(true);
	    writeConnection.setWritable(true);
	    // Append opens the stream at the current size, so new bytes follow the old ones; otherwise
	    // a non-empty file is truncated to 0 and written from the start.
	    if (append)
		writeStream =
		    writeConnection.openOutputStream(writeConnection.fileSize());
	    else {
		if (writeConnection.fileSize() > 0)
		    writeConnection.truncate(0);
		writeStream = writeConnection.openOutputStream();
	    }
	    // Existence and write permission are checked only after the stream has been opened.
	    if (!writeConnection.exists())
		throw new ConnectionException(Messages.getInstance().get(
		    FILE_NOT_EXIST), entry.getShortName());
	    if (!writeConnection.canWrite())
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_PERMISSIONDENIED), entry.getShortName());
	} catch (SecurityException sEx) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), new StringBuffer().append(
		" ").append(entry.toString()).toString());
	} catch (ConnectionException cex) {
	    closeConnection(writeConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_UPLOADFILE), entry.toString(), cex);
	} catch (Exception cex) {
	    closeConnection(writeConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_UPLOADFILE), entry.toString(), cex);
	}
    }

    /**
     * Read bytes from the open file.
     * 
     * @return number of bytes read
     */
    @Override
    public int readBytes(byte[] data, int len, UserPrompt prompter)
	throws ConnectionException {
	try {
	    // Works only between doOpenRead and finish. Returns the stream's count for this call,
	    // which follows the InputStream contract and may be less than len, or -1 at end of stream.
	    if (readConnection == null)
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_INVALID_STATE));
	    return readStream.read(data, 0, len);
	} catch (ConnectionException cex) {
	    // Any failure closes the read connection, and the error is reported under ERROR_READFILE.
	    closeConnection(readConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_READFILE), cex);
	} catch (Exception cex) {
	    closeConnection(readConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_READFILE), cex);
	}
    }

    public void readAttributes(FileEntry entry, UserPrompt prompter)
	throws ConnectionException {
	// The virtual root is reported readable but not writable, without opening anything.
	if (entry.getShortName().equals("/") && entry.getPath().equals("")) {
	    entry.setReadable(true);
	    entry.setWritable(false);
	    return;
	}
	FileConnection connection = null;
	try {
	    connection = openConnection(entry, false);
	    if (!connection.exists())
		throw new ConnectionException(Messages.getInstance().get(
		    FILE_NOT_EXIST), entry.getShortName());

	    // Directories get size 0 and keep their previous modified time; only files take size and
	    // lastModified from the device.
	    if (connection.isDirectory()) {
		entry.setType(FileEntry.FILE_TYPE_DIR);
		entry.setSize(0);
	    } else {
		entry.setType(FileEntry.FILE_TYPE_FILE);
		entry.setSize(connection.fileSize());
		entry.setModified(connection.lastModified());
	    }
	    entry.setReadable(connection.canRead());
	    entry.setWritable(connection.canWrite());
	    // Marks the entry as having its attributes loaded, which doMakeDirectory checks through
	    // isExpanded before reading them again.
	    entry.setExpanded(true);

	} catch (SecurityException sEx) {
	    entry.setReadable(false);
	    entry.setWritable(false);
	    entry.setExpanded(true);
	    return;
	} catch (ConnectionException cex) {
	    cex.printStackTrace();
	    closeConnection(connection);
	    throw new ConnectionException(Messages.getInstance().get(
		240), entry.toString(), cex);
	} catch (Exception cex) {
	    cex.printStackTrace();
	    closeConnection(connection);
	    throw new ConnectionException(Messages.getInstance().get(
		240), entry.toString(), cex);
	} finally {
	    closeConnection(connection);
	}

    }

    /**
     * Write bytes to file.
     * 
     * @param len number of bytes to write
     * @param data byte array
     */
    public void writeBytes(byte[] data, int len, UserPrompt prompter)
	throws ConnectionException {
	try {
	    // Works only between doOpen and release; writes the first len bytes of data.
	    if (writeConnection == null)
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_INVALID_STATE));
	    writeStream.write(data, 0, len);
	} catch (ConnectionException cex) {
	    // The write connection is closed on failure, and every error is reported under
	    // ERROR_WRITEFILE.
	    closeConnection(writeConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_WRITEFILE), cex);
	} catch (Exception cex) {
	    cex.printStackTrace();
	    closeConnection(writeConnection);
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_WRITEFILE), cex);
	}
    }

    public void deleteEntry(FileEntry target, UserPrompt prompter)
	throws ConnectionException {
	log2.error("not implemlented");
    }

    public void doCopyDirectory(FileEntry source, FileEntry destination,
	    UserPrompt prompter) throws ConnectionException {
	log2.error("not implemlented");
    }

    protected long[] getUsedAndTotalSize(FileEntry file) throws Exception {
	// Returns {used, total} in that order, taken from the file system that holds the entry; for
	// the virtual root it returns null because there is no single file system.
	if (file.getShortName().equals("/") && file.getPath().equals(""))
	    return null;
	FileConnection connection = null;
	try {
	    connection = openConnection(file, false);
	    if (!connection.exists())
		throw new ConnectionException(Messages.getInstance().get(
		    FILE_NOT_EXIST), file.getShortName());
	    long total = connection.totalSize();
	    long used = connection.usedSize();

	    return new long[] { used, total };
	} catch (SecurityException sEx) {
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED), new StringBuffer().append(
		" ").append(file.toString()).toString());
	} catch (ConnectionException cex) {
	    cex.printStackTrace();
	    closeConnection(connection);
	    throw new ConnectionException(Messages.getInstance().get(
		240), file.toString(), cex);
	} catch (Exception cex) {
	    cex.printStackTrace();
	    closeConnection(connection);
	    throw new ConnectionException(Messages.getInstance().get(
		240), file.toString(), cex);
	} finally {
	    closeConnection(connection);
	}
    }

    public void doCopyFile(FileEntry source, FileEntry destination,
	    UserPrompt prompter) throws ConnectionException {
	log2.error("not implemlented");
    }

    public void doRemoveDirectory(FileEntry dir, UserPrompt prompter)
	throws ConnectionException {
	// Delegates to deleteFile; FileConnection.delete does not remove a non-empty directory, which
	// matches supportsRecursiveDelete returning false.
	if (dir.toString().equals("/"))
	    throw new ConnectionException(Messages.getInstance().get(
		ERROR_PERMISSIONDENIED),
		"Cannot write in file system root.");
	deleteFile(dir, prompter);
    }

    public boolean isReadable() {
	return false;
    }

    public boolean isWritable() {
	return false;
    }

    public boolean supportsRecursiveDelete() {
	return false;
    }

    @Override
    public FileEntry resolvePath(FileEntry baseDir, String path)
	    throws ConnectionException {
	// Joins a relative path onto the base entry; without a base, the path is made absolute, and ""
	// becomes "/".
	if (baseDir != null)
	    path = baseDir.toString() + "/" + path;
	else
	    if (path.length() == 0)
		path = "/";
	    else
		if (path.charAt(0) != '/')
		    path = "/" + path;
	path = ByteUtil.normalizePath(path, '/');

	// a sync resolves its start path before any connect has listed the roots
	if (!FileSystemRoots.isListed()) {
	    FileSystemRoots.refreshRoots();
	}
	PathMapping[] roots = FileSystemRoots.getRoots();
	PathMapping root = null;

	// Adding a trailing "/" lets a root such as "/e:/" match the bare path "/e:". Roots are tested
	// as prefixes in listed order, and the first match wins.
	String searchfor = path;
	if (!searchfor.endsWith("/"))
	    searchfor = searchfor + "/";

	for (int i = 0; i < roots.length; i++)
	    if (searchfor.indexOf(roots[i].getPublicPath()) == 0) {
		root = roots[i];
		break;
	    }
	// An unmatched "/" becomes the virtual root node (name "/", empty path), the sentinel that
	// other methods test for; any other unmatched path is an error.
	if (root == null)
	    if (path.equals("/"))
		return new FileSystemNode(this, "/", "",
		    FileEntry.FILE_TYPE_DIR, null);
	    else
		throw new ConnectionException(Messages.getInstance().get(
		    ERROR_INVALID_CONFIGURATION),
		    "No filesystem root found for path: '" + path + "'");
	// Splits the path into name and parent. For "/e:/music/", endPos steps back past the final
	// slash, the type becomes directory, lastIndexOf finds the slash at index 3, and the result is
	// name "music/" with parent "/e:/". The name keeps its trailing slash, as in the names that
	// doList builds from list().
	int endPos = path.length() - 1;
	int type = FileEntry.FILE_TYPE_FILE;
	if (path.charAt(endPos) == '/') {
	    endPos--;
	    type = FileEntry.FILE_TYPE_DIR;
	}
	int pos = path.lastIndexOf('/', endPos);
	return new FileSystemNode(this, path.substring(pos + 1),
	    path.substring(0, pos + 1), type, root);
    }

    /**
     * Local storage needs no login, so this always reports true.
     */
    public boolean isLoggedIn() {
	return true;
    }

}
