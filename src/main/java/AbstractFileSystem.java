/*
 * Wraps a connection-backed file system in a layer of final template methods such as connect,
 * list, fetchAttributes, open, openRead, rename, makeDirectory and the delete and copy operations.
 * Most of them first check that each FileEntry belongs to this instance, then call an abstract do*
 * or primitive method that a subclass supplies. Each of these wrappers allows up to five attempts,
 * calling prompt.checkCancelled() and showBusy() before each, and most connect first when
 * isConnected() is false. On a retryable ConnectionException they call reconnect() and try again;
 * after five retryable failures they throw a new ConnectionException chaining the last one, and
 * every loop shares the retryCount field, resetting it to 0 on entry. Path helpers convert between
 * slash-separated strings and a FileEntry's path/name pair, and a static table caches per-bookmark
 * passwords for resolvePassword.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * represents a filesystem via a connection.
 */
public abstract class AbstractFileSystem
{
	
	/**
	 * Shared by all instances; every retry loop logs each failed attempt through it with
	 * errorCause before deciding whether to retry.
	 */
	private static Logger log = Logger.getLogger(AbstractFileSystem.class);
	
	/**
	 * Connection settings for this file system; the constructor rejects null, so getServer() never
	 * returns null.
	 */
	private  final Bookmark server;
	/**
	 * Volatile so that a value written by setConnected on one thread is seen by isConnected on
	 * another; most retry loops call doConnect when this reads false.
	 */
	private volatile boolean connected = false;
	/**
	 * Attempt counter shared by every retry loop in this class; each loop resets it to 0 on entry
	 * and stops once it reaches 5.
	 */
	private int retryCount = 0;
	private boolean busy = false;
	/**
	 * Set true at the start of connect() and false only after a successful attempt, so it stays
	 * true when connect() ends with an exception.
	 */
	private boolean connecting = true;
	
	/**
	 * Created lazily by getFactory() and reused afterwards; disconnect() does nothing while it is
	 * still null.
	 */
	private ConnectionFactory factory = null;
	
	public int getKind()
	{
	    return -1;
	}
	

	public AbstractFileSystem(Bookmark server)
	{
	    // CLOSED, OPEN and TRANSFERRING are blank final fields, so Java requires them to be
	    // assigned in the constructor; they get 0, 1 and 2 here, before the null check can throw.
	    CLOSED = 0;
	    OPEN = 1;
	    TRANSFERRING = 2;
	    // Failing fast keeps the server field non-null for connect(), which calls getProperty on
	    // it without a check.
	    if (server == null)
	    {
	        throw new IllegalArgumentException("null server");
	    }
	    this.server = server;
	}
	
	/**
	 * <i><b>not</b> in sync with access.</i>
	 */
	public final boolean isConnected()
	{
	    return this.connected;
	}
	
	/**
     * <i><b>not</b> in sync with access.</i>
     */
	public final void setConnected(boolean value)
	{
	    if (log.isDebugEnabled())
	    {
	        log.debug("setConnected() " + value);
	    }
	    this.connected = value;
	}
	
	public final Bookmark getServer()
	{
	    return this.server;
	}
	
	/**
     * <i><b>not</b> in sync with access.</i>
     */
	private void setConnecting(boolean connecting)
	{
	    this.connecting = connecting;
	}

	/**
	 * Subclass hook for one connection attempt; connect() and the retry loops call it, and any
	 * ConnectionException it throws goes through their retry handling.
	 */
	public abstract FileEntry doConnect(UserPrompt prompt) throws ConnectionException;
	
	/**
	 * Called by fetchAttributes for entries that report isLink() and by list for entries of type
	 * 2; if getLinkTarget() is still null afterwards, list logs it and openRead fails with a
	 * dead-link error.
	 */
	public abstract void resolveLink(FileEntry file, UserPrompt prompt) throws ConnectionException;

	/**
	 * template method which aligns high level file system connect code.
	 * retries up to five times on retryable errors.
	 */
	public final FileEntry connect(UserPrompt prompt) throws ConnectionException
	{
	    // isLoggedIn() returns false in this class, so unless a subclass overrides it, every
	    // connect() locks transfers first.
	    if (!isLoggedIn())
	    {
	        FileCopier.lockTransfers();
	    }
	    
	    // Resets the shared counter so the five attempts below are counted from scratch.
	    this.retryCount = 0;
	    
		ConnectionException orgCause = null;

        setConnecting(true);
        
		prompt.showMessage("Connecting ..");
		SettingsStore.app.isInitialized();
	    
	    // Unlike the other loops, this one never checks isConnected(): every attempt calls
	    // doConnect directly.
	    while (this.retryCount < 5)
        {
            this.retryCount++;
            prompt.checkCancelled();
            prompt.showBusy();		    
		    try
            {
		        // The subclass's starting entry is the result unless the bookmark names a base
		        // directory.
		        FileEntry result = doConnect(prompt);
		        String settingsBasedir = this.getServer().getProperty(Bookmark.KEY_BASE_DIR);
		        if (log.isTraceEnabled())
		        {
		            log.trace("settings basedir: " + settingsBasedir);
		        }
		        if (settingsBasedir != null)
		        {
		            settingsBasedir = settingsBasedir.replace('\\', '/');
		        }
		        // A trailing slash is added only when the value is longer than one character, so
		        // "/" stays the root while "/home/user" becomes "/home/user/"; the trailing slash
		        // is what makes resolvePath produce a directory entry.
		        if ((settingsBasedir != null) && (settingsBasedir.length() > 1) && (!settingsBasedir.endsWith("/")))
		        {
		            settingsBasedir += "/";
		        }
		        // An empty base directory keeps the entry returned by doConnect; any other value
		        // replaces it with a path resolved from the root, which is not checked for
		        // existence.
		        if ((settingsBasedir != null) && (settingsBasedir.length() > 0))
		        {
		            // Type 0 is forced next because a one-character value without a slash, e.g.
		            // "x", is not given a trailing slash and resolves to "/x" with type 1.
		            result = resolvePath(null, settingsBasedir);
		            // 0: directory
		            result.setType(0);
		        }
		    	if (log.isDebugEnabled()) 
                    {
                        log.debug("basedir: " + result.toString());
                    }
                setConnecting(false);
                return result;
            }
            catch (ConnectionException e)
            {
            	// When the prompt reports isConfirmed(), the failure is rethrown at once instead
            	// of being retried; every retry loop below does the same.
            	if (prompt.isConfirmed())
				{
            		throw e;
				}            	
                // A retryable failure is kept as the cause for the final exception, reconnect()
                // resets the subclass connection, and the loop tries again; any other failure
                // propagates unchanged.
                if (e.isRetryable())
                {
                	orgCause = e;
                    reconnect();
                    continue;
                }
                else
                {
                    // no retry ..
                    throw e;
                }
            }
        }
	    // Reached only after five retryable failures; the detail text is message 171 followed by
	    // the attempt limit 5, and orgCause carries the last failure.
	    throw new ConnectionException(Messages.getInstance().getMessage(192),
	    		Messages.getInstance().getMessage(171) + 5, orgCause);
	}

	// disconnects with no checks ..
	public void disconnect()
	{
	    // Skipped when getFactory() was never called, since no factory exists to disconnect.
	    if (this.factory != null)
	    {
	        this.factory.disconnect();
	    }
	}
	
	public final ConnectionFactory getFactory() throws ConnectionException
	{

	    // The factory is created on the first call and the same instance is returned afterwards.
	    if (this.factory != null)
	    {
	        if (log.isDebugEnabled())
	        {
	            log.debug("factory set!");
	        }
	        return this.factory;
	    }

	    this.factory = SettingsStore.app.createFactory(getServer());
        return this.factory;
	}
	
	public abstract void close();
	
	public abstract void reconnect();
	
	/**
	 * The retry loops in this class decide by the exception's own isRetryable(), not by this
	 * method.
	 */
	public boolean isRetryable()
	{
	    return true;
	}

	/**
	 * calculates a proper file/dir split out of raw user or protocol input.
	 */
	public final void splitPath(FileEntry file)
	{
	    // Every entry carries its owning file system; an entry from a different instance is
	    // rejected before any path work, and the same check opens most public operations below.
	    if (file.getFactory() != this)
	    {
	        throw new IllegalArgumentException("file and filesystem don't match!");
	    }
		final char slash = '/';
		String path = file.getPath();
		String name = file.getShortName();
		String fullPath;
		String result;
		// Missing parts count as empty, so a null path with the name "/x" still yields "/x".
		if (path == null)
		{
		    path = "";
		}
		if (name == null)
		{
		    name = "";
		}
		// A single slash is inserted only when neither side supplies one: path "/a" and name "b"
		// give "/a/b", while "/a/" and "b" give "/a/b" by plain concatenation.
		if ((path.length() > 0) && (path.charAt(path.length() - 1) != slash) 
		        && (name.length() > 0) && (name.charAt(0) != slash))
	    {
		    fullPath = path + slash + name;
	    }
	    else
	    {
	        fullPath = path + name;
	    }
	    // root check
	    if (fullPath.length() == 0)
	    {
	        throw new RuntimeException("invalid null length path");
	    }
	    // Only absolute paths are accepted; relative input has to be resolved against a directory
	    // with resolvePath first.
	    if (fullPath.charAt(0) != slash)
	    {
	        throw new RuntimeException("invalid relative path");
	    }
	    
	    // The split below works on the string ByteUtil.normalizePath returns, not on the raw
	    // concatenation.
	    result = ByteUtil.normalizePath(fullPath, slash);
	    // The root is stored as an empty path with the name "/", the same form resolvePath builds
	    // for the root entry.
	    if ((result.length() == 1) && (result.charAt(0) == slash))
	    {
	        file.setPath("");
	        file.setName("/");
	        return;
	    }	    
	    // a trailing slash of a directory is kept with its name
	    int pos;
	    // For "/a/b/" the search starts before the final slash and finds index 2, giving path
	    // "/a/" and name "b/"; for "/a/b" it also finds 2, giving name "b".
	    if ((result.length() >= 3) && (result.charAt(result.length() - 1) == slash))
	    {
	        pos = result.lastIndexOf('/', result.length() - 2);
	    }
	    else
	    {
	        pos = result.lastIndexOf('/', result.length() - 1);
	    }
	    // Everything up to and including the found separator becomes the path, so the stored path
	    // ends with that slash.
	    file.setPath(result.substring(0, pos + 1));
	    file.setName(result.substring(pos + 1));
	    if (log.isDebugEnabled())
        {
            log.debug("path: " + file.getPath());
        }
        if (log.isDebugEnabled())
        {
            log.debug("name: " + file.getShortName());
        }
	}
	
	/**
	 * Hook for copying a single file into a target directory; copyFileWithRetry calls it after
	 * both entries are validated.
	 */
	public abstract void doCopyFile(FileEntry source, FileEntry target, UserPrompt prompt)
	    throws ConnectionException;

	protected final void copyFileWithRetry(FileEntry source, FileEntry target, UserPrompt prompt)
	    throws ConnectionException
	{
        if (source.getFactory() != this)
        {
            throw new IllegalArgumentException("file and filesystem don't match!");
        }
        if (target.getFactory() != this)
        {
            throw new IllegalArgumentException("file and filesystem don't match!");
        }
        // Attributes are loaded on demand so that isFile() and isDirectory() below test fetched
        // values; each fetchAttributes call runs its own retry loop, and the counter is reset
        // again before this method's loop starts.
        if (!source.isExpanded())
        {
            fetchAttributes(source, prompt);
        }
        if (!target.isExpanded())
        {
            fetchAttributes(target, prompt);
        }
        if (!source.isFile())
        {
            throw new IllegalArgumentException("source has to be file");
        }
        if (!target.isDirectory())
        {
            throw new IllegalArgumentException("target has to be dir");
        }
        // No isConnected() check precedes doCopyFile in this loop, unlike copyDirectory and the
        // other operations.
        this.retryCount = 0;
        ConnectionException orgCause = null;
        while (this.retryCount < 5)
        {
            this.retryCount++;
            if (log.isDebugEnabled())
            {
                log.debug("copy single file retry #" + this.retryCount);
            }
            prompt.checkCancelled();
            prompt.showBusy();
            try
            {
	            doCopyFile(source, target, prompt);
	            return;
            }
            catch (ConnectionException e)
            {
            	// Each failure is logged with its attempt number before the confirm and retry
            	// checks.
            	log.errorCause("attempt failed #" + this.retryCount, e);
				if (prompt.isConfirmed())
				{
					throw e;
				}
                if (e.isRetryable())
                {
                	orgCause = e;
                    reconnect();
                    continue;
                }
                else
                {
                    throw e;
                }
            }
        }
	    throw new ConnectionException(Messages.getInstance().getMessage(192),
	    		Messages.getInstance().getMessage(171) + 5, orgCause);
	}
	
	public abstract void doCopyDirectory(FileEntry sourceDir, FileEntry directory, UserPrompt prompt)
	    throws ConnectionException;

	
	public final void copyDirectory(FileEntry sourceDir, FileEntry directory, UserPrompt prompt)
	    throws ConnectionException
	{
	    if (sourceDir.getFactory() != this)
        {
            throw new IllegalArgumentException("file and filesystem don't match!");
        }
        if (directory.getFactory() != this)
        {
            throw new IllegalArgumentException("file and filesystem don't match!");
        }
	    // Same order as copyFileWithRetry: expand both entries, then require a directory as source
	    // and a directory as target.
	    if (!sourceDir.isExpanded())
	    {
	        fetchAttributes(sourceDir, prompt);
	    }
	    if (!directory.isExpanded())
        {
            fetchAttributes(directory, prompt);
        }
	    if (!sourceDir.isDirectory())
        {
            throw new IllegalArgumentException("source has to be dir");
        }
		if (!directory.isDirectory())
        {
            throw new IllegalArgumentException("target has to be dir");
        }
		this.retryCount = 0;
		ConnectionException orgCause = null;
        while (this.retryCount < 5)
        {
            this.retryCount++;
            if (log.isDebugEnabled())
            {
                log.debug("copy directory (int) retry #" + this.retryCount);
            }
            prompt.checkCancelled();
            prompt.showBusy();
            try
            {
            	// Connecting inside the try means a failed doConnect is retried just like a failed
            	// copy.
            	if (!isConnected())
    			{
					doConnect(prompt);
				}
	            doCopyDirectory(sourceDir, directory, prompt);
                return;
            }
            catch (ConnectionException e)
            {
            	log.errorCause("attempt failed #" + this.retryCount, e);
            	if (prompt.isConfirmed())
				{
            		throw e;
				}
                if (e.isRetryable())
                {
                	orgCause = e;
                    reconnect();
                    continue;
                }
                else
                {
                    throw e;
                }
            }
        }
	    throw new ConnectionException(Messages.getInstance().getMessage(192),
	    		Messages.getInstance().getMessage(171) + 5, orgCause);
	}
	
	public abstract boolean isWritable();
	
	public abstract boolean isReadable();

	// links and files are deleted directly, directories recursively
	public void copyRecursive(FileEntry file, FileListener listener, UserPrompt prompt)
	    throws ConnectionException
    {
	    if (file == null)
	    {
	        throw new RuntimeException("Null source");
	    }
	    if (file.getFactory() != this)
	    {
	        throw new IllegalArgumentException("file and filesystem don't match!");
	    }
	    if (!file.isExpanded())
	    {
	        fetchAttributes(file, prompt);
	    }
	    // A link is removed as itself and never followed, even when it points to a directory.
	    if (file.isLink() || file.isFile())
	    {
	    	deleteFileWithListener(file, listener, prompt);
	    	return;
	    }

		// When the subclass can delete a whole tree, deleteDirectory passes it to deleteEntry in
		// one retried call and the listener is not notified; otherwise the tree is walked here and
		// the listener hears about each deleted file.
		if (file.getFactory().supportsRecursiveDelete())
		{
			file.getFactory().deleteDirectory(file, prompt);
		}
		else
		{
	    	copyDirectoryTree(file, listener, prompt);
		}
    }
    
	// walks the tree depth first and removes a directory once no subdirectories are left in it
    private void copyDirectoryTree(FileEntry file, FileListener listener, UserPrompt prompt)
        throws ConnectionException
    {
        if (file == null)
        {
            throw new RuntimeException("Null source");
        }
        if (file.getFactory() != this)
        {
            throw new IllegalArgumentException("file and filesystem don't match!");
        }
        if (!file.isExpanded())
        {
            fetchAttributes(file, prompt);
        }
        if (!file.isDirectory())
        {
            throw new RuntimeException("Source has to be dir");
        }
        // Holds directories whose contents are not yet gone; the starting directory stays at the
        // bottom until everything above it has been removed.
        Stack queue = new Stack();
        queue.push(file);
        while (queue.size() > 0)
        {
            prompt.showBusy();    
            prompt.checkCancelled();
            // Stack size before listing; comparing it after the loop tells whether this pass found
            // any subdirectory.
            int sizewhile = queue.size();
            file = (FileEntry) queue.peek();
            // list() runs its own retry loop and resolves links of type 2 in the listing.
            FileEntry[] list = file.getFactory().list(file, false, prompt);
            for (int i = 0; i < list.length; i++)
            {
                prompt.showBusy();    
                prompt.checkCancelled();
                // Only entries that report isDirectory() are descended into; everything else is
                // deleted through deleteFileWithListener.
                if (list[i].isDirectory())
                {
                    queue.push(list[i]);
                }
                else
                {
                    prompt.showMessage(Messages.getInstance().getMessage(209)+" "+list[i].toString());
                    file.getFactory().deleteFileWithListener(list[i], listener, prompt);
                }
            }
            // Example: R holds file f and directory D, which holds file g. Pass 1 deletes f and
            // pushes D; pass 2 deletes g, finds no subdirectory, removes D and pops it; pass 3
            // lists R again, finds it empty, removes R and pops, ending the loop. A parent is
            // therefore listed once more after its subdirectories are gone.
            if (sizewhile == queue.size())
            {
                // no subdirectories left, remove the directory itself
                 prompt.showMessage(Messages.getInstance().getMessage(209)+" "+file.toString());
                file.getFactory().removeDirectory(file, prompt);
                queue.pop();
            }
        }
    }
    
    /**
     * Subclass hook for deleting a whole directory in one request, used through deleteDirectory
     * when supportsRecursiveDelete() is true.
     */
    public abstract void deleteEntry(FileEntry file, UserPrompt prompt) 
    throws ConnectionException;
	
	/**
	 * Retry wrapper around deleteEntry; copyRecursive reaches it through file.getFactory(), which
	 * the check below requires to be this instance.
	 */
	private final void deleteDirectory(FileEntry file, UserPrompt prompt) throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("delete (dir) retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            deleteEntry(file, prompt);
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(243),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}
	
	public abstract boolean supportsRecursiveDelete();
	
	/**
	 * Called through removeDirectory, which the tree walk uses once a listing of a directory
	 * pushes no subdirectory.
	 */
	public abstract void doRemoveDirectory(FileEntry file, UserPrompt prompt) throws ConnectionException;
	
	public final void removeDirectory(FileEntry file, UserPrompt prompt) throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("rmdir retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            doRemoveDirectory(file, prompt);
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }		
		throw new ConnectionException(Messages.getInstance().getMessage(190),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}
	
	public abstract void deleteFile(FileEntry file, UserPrompt prompt) throws ConnectionException;
	
	public final void deleteFileWithListener(FileEntry file, FileListener listener, UserPrompt prompt)
	    throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("delete (file) retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            deleteFile(file, prompt);
		        // The listener is told only after deleteFile returns, so a failed attempt never
		        // reports a deletion; a null listener is allowed.
		        if (listener != null)
		        {
		           	listener.onFileDeleted(file);
		        }
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(243),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}

    public abstract boolean exists(FileEntry file, UserPrompt prompt)
	    throws ConnectionException;
	
	public final boolean checkExists(FileEntry file, UserPrompt prompt)
	    throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("exists retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            // The answer of exists() is returned from the first attempt that does not throw;
	            // false is a normal result and is not retried.
	            return exists(file, prompt);
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }		
		throw new ConnectionException(Messages.getInstance().getMessage(238),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}
	
	public abstract void readAttributes(FileEntry file, UserPrompt prompt) 
	    throws ConnectionException;
	
	/**
	 * reads the attributes of the file, resolves links and marks it expanded.
	 */
	public final void fetchAttributes(FileEntry file, UserPrompt prompt) throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("get attrb. retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
                // readAttributes fills in the entry and, for links, resolveLink then looks up the
                // target; the entry is marked expanded only when both succeed, so a failure leaves
                // it to be fetched again by the next caller.
                readAttributes(file, prompt);	                
	            if (file.isLink())
	            {
	               	resolveLink(file, prompt);
	            }
	            file.setExpanded(true);
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }		
		throw new ConnectionException(Messages.getInstance().getMessage(240),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}

	public abstract void doRename(FileEntry source, String name, UserPrompt prompt) throws ConnectionException;

	
	public final void rename(FileEntry source, String name, UserPrompt prompt) throws ConnectionException
	{
		if (source.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("rename retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            doRename(source, name, prompt);
	            // The local entry takes the new name only after doRename succeeds, so a failure
	            // leaves the old name in place.
	            source.setName(name);
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(189),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}

	public abstract FileEntry doMakeDirectory(FileEntry file, String name, UserPrompt prompt)
	    throws ConnectionException;

	/**
	 * creates a directory; empty names and the root are rejected.
	 */
	public final FileEntry makeDirectory(FileEntry file, String name, UserPrompt prompt)
	    throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("mkdir retry #" + this.retryCount);
	        }
	        // These checks sit outside the try, so an empty name or a root name (/ or \) fails on
	        // the first attempt and is never retried.
	        if (name.equals(""))
	        {
	        	throw new ConnectionException(Messages.getInstance().getMessage(192), "Invalid empty argument");
	        }
	        if (name.equals("/")||name.equals("\\"))
	        {
	        	throw new ConnectionException(Messages.getInstance().getMessage(192), "Cannot create file system root!");
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            // The entry built by the subclass is returned as is.
	            return doMakeDirectory(file, name, prompt);
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(185),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}
	
	public abstract FileEntry[] doList(FileEntry dir, boolean needResolveLinks, UserPrompt prompt) throws ConnectionException;

	// directories and links to directories first, then the rest
	public void sortFiles(FileEntry[] list)
	{
        // The first element keeps a reference to the array itself; because the sorted order is
        // copied back into that same array, the reference sees the final order.
        if (list.length > 0)
        {
            list[0].setData(list);
        }
		// Two passes give a stable partition: pass one copies directories and links whose resolved
		// target is a directory, pass two copies the rest, each in original order; e.g. [f1, d1,
		// f2, d2] becomes [d1, d2, f1, f2]. A link with no resolved target counts as a file.
		FileEntry[] result = new FileEntry[list.length];
		int i, pos = 0;
		for (i = 0; i < result.length; i++)
		{
			if (list[i].isDirectory() || ((list[i].isLink()) && (list[i].getLinkTarget() != null)
					&& list[i].getLinkTarget().isDirectory()))
			{
				result[pos++] = list[i];
			}
		}		
		for (i = 0; i < result.length; i++)
		{
			if (!(list[i].isDirectory() || ((list[i].isLink()) && (list[i].getLinkTarget() != null)
					&& list[i].getLinkTarget().isDirectory())))
			{
				result[pos++] = list[i];
			}
		}		
		// Writing back into the caller's array makes the sort in place; an empty array passes
		// through unchanged.
		System.arraycopy(result, 0, list, 0, result.length);
	}

    public final FileEntry[] list(FileEntry dir, boolean needResolveLinks, UserPrompt prompt)
            throws ConnectionException
    {
        if (dir.getFactory() != this)
        {
            throw new IllegalArgumentException("file and filesystem don't match!");
        }
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("list retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            // A null listing is returned as null without further work.
	            FileEntry[] list = doList(dir, needResolveLinks, prompt);
	            if (list != null)
	            {
	               	// resolve the targets of links (type 2)
	               	for (int i = 0; i < list.length; i++)
               		{
               			if (list[i].getType() == 2)
               			{
               				prompt.checkCancelled();
               				prompt.showBusy();
           					resolveLink(list[i], prompt);
           					// A link whose target stays null is only logged and remains in the
           					// returned array.
           					if (list[i].getLinkTarget() == null)
           					{
           						log.info("probably dead link: "+list[i].toString());
           					}
               			}
               		}
                }
	            return list;
	        }
	    	catch (ConnectionException e)
	    	{
				log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(244),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}

	public abstract void writeBytes(byte[] buffer, int size, UserPrompt prompt)
	    throws ConnectionException;
	
	public abstract int readBytes(byte[] buffer, int size, UserPrompt prompt)
	    throws ConnectionException;

	public abstract boolean isDirectory();
	/**
	 * Entry-kind flags kept on this object itself, separate from any FileEntry; they are read and
	 * written only through the accessors below.
	 */
	private boolean file = false;
	private boolean link = false;
	public final boolean isFile()
	{
	    return this.file;
	}

	public final boolean isLink()
	{
	    return this.link;
	}
	
	public final void setFile(boolean file)
	{
	    this.file = file;
	}
	
	public final void setLink(boolean link)
	{
	    this.link = link;
	}
	int state = 0;
	private int mode = 0;
	private final int CLOSED;
	private final int OPEN;
	private final int TRANSFERRING;

	public abstract void doOpen(FileEntry file, boolean writesync, boolean isUpload,
        UserPrompt prompt, long skip, boolean isResumeMode) throws ConnectionException;
	
	public final void open(FileEntry file, boolean writesync, boolean isUpload,
	        UserPrompt prompt, long skip, boolean isResumeMode) throws ConnectionException
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("open (rw) retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            // All arguments are passed through unchanged; the subclass decides how skip,
	            // writesync and isResumeMode are used.
	            doOpen(file, writesync, isUpload, prompt, skip, isResumeMode);
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(187),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}

	public abstract void cleanup(UserPrompt prompt) throws ConnectionException;

	public abstract void release(UserPrompt prompt);
	
    public abstract void doOpenRead(FileEntry file, long skip, UserPrompt prompt)
	    throws ConnectionException;

    public final void openRead(FileEntry file, long skip, UserPrompt prompt)
	    throws ConnectionException 
	{
		if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
	    this.retryCount = 0;
	    ConnectionException orgCause = null;
		while (this.retryCount < 5)
	    {
	        this.retryCount++;
	        if (log.isDebugEnabled())
	        {
	            log.debug("open (r) retry #" + this.retryCount);
	        }
	        prompt.checkCancelled();
	        prompt.showBusy();
			try
	        {
	            if (!isConnected())
	            {
	                doConnect(prompt);
	            }
	            // The entry is expanded first so isLink() reflects fetched attributes; the nested
	            // fetchAttributes runs its own retry loop and resets the shared counter.
	            if (!file.isExpanded())
	            {
	                fetchAttributes(file, prompt);
	            }
	            // links are read through their target
	            if (file.isLink())
	            {
	                // The parameter is reassigned, so later attempts of this loop start from the
	                // link target rather than the link.
	                file = file.getLinkTarget();
	            }
	            if (file == null)
	            {
	                // Thrown inside the try, this goes through the handler below, so whether it is
	                // retried depends on its isRetryable().
	                throw new ConnectionException(Messages.getInstance().getMessage(239), " Dead link. ");
	            }
	            // The target gets its own attribute fetch before it is opened.
	            if (!file.isExpanded())
	            {
	                fetchAttributes(file, prompt);
	            }
	            doOpenRead(file, skip, prompt);
	            return;
	        }
	    	catch (ConnectionException e)
	    	{
	    		log.errorCause("attempt failed #" + this.retryCount, e);
	    		if (prompt.isConfirmed())
				{
	    			throw e;
				}
	    		if (e.isRetryable())
	    		{
	    			orgCause = e;
                    reconnect();
	            	continue;
	    		}
	    		else
	    		{
	    			throw e;
	    		}
	    	}
	    }
		throw new ConnectionException(Messages.getInstance().getMessage(186),
				Messages.getInstance().getMessage(171) + 5, orgCause);
	}

	public abstract void prepare(UserPrompt prompt) throws ConnectionException;

	public abstract void finish(UserPrompt prompt);

	// resolve relative to abstract path
	// does not test for existance!
	public FileEntry resolvePath(FileEntry abstractPath, String pathname)
	    throws ConnectionException
	{
	    String result;
	    // An absolute string is built first: relative to abstractPath when one is given, otherwise
	    // from the root, with an empty pathname meaning the root itself.
	    if (abstractPath != null)
	    {
	        result = abstractPath.toString();
	        // One slash joins the two parts unless the base already ends with one; if the base
	        // prints as /a, pathname b gives /a/b.
	        if ((result.length() > 0) && (result.charAt(result.length() - 1) != '/'))
	        {
	            result += '/';
	        }
	        result += pathname;
	    }
	    else if (pathname.length() == 0)
	    {
	        result = "/";
	    }
	    else if (pathname.charAt(0) != '/')
	    {
	        result = '/' + pathname;
	    }
	    else
	    {
	        result = pathname;
	    }
	    final char slash = '/';
	    String canonicalPath = ByteUtil.normalizePath(result, slash);
	    if ((canonicalPath.length() == 1) && (canonicalPath.charAt(0) == slash))
	    {
	        // The root becomes an entry built from "/" and an empty string, with type 0.
	        return new FileEntry(this, canonicalPath, "", 0);
	    }
	    // 1: file, 0: directory (trailing slash)
	    int pos = canonicalPath.length() - 1;
	    // Example: /a/b/ gives type 0, the search starts at index 3 and finds 2, so b/ and /a/ are
	    // passed; /a/b gives type 1 and passes b and /a/.
	    int type = 1;
	    if (canonicalPath.charAt(pos) == '/')
	    {
	        type = 0;
	        pos--;
	    }
	    // can be -1
	    pos = canonicalPath.lastIndexOf('/', pos);
	    return new FileEntry(this, canonicalPath.substring(pos + 1), canonicalPath.substring(0, pos + 1), type);
    }
    
    public final String getFullPath(FileEntry file, boolean appendExtraSlash)
	{
    	if (file.getFactory() != this)
		{
			throw new IllegalArgumentException("file and filesystem don't match!");
		}
		String result;
		String path = file.getPath();
    	// The join mirrors splitPath: no slash is added when the path ends with one or the name
    	// starts with one, so path "" and name "/" give "/" for the root, while path "" and name
    	// "x" give "/x".
    	if ((path.length() > 0) && (path.charAt(path.length() - 1) == '/')
    	        || ((file.getShortName().length() > 0) && (file.getShortName().charAt(0) == '/')))
		{
			result = path + file.getShortName();
		}
	    else
	    {
		    result = path + '/' + file.getShortName();
	    }
	    // Without appendExtraSlash a directory name such as b/ loses its trailing slash (/a/b/
	    // becomes /a/b); a result of length 1, the root /, is kept.
	    if (!appendExtraSlash && (result.length() > 1) && (result.charAt(result.length() - 1) == '/'))
	    {
	        result = result.substring(0, result.length() - 1);
	    }
		return result;
	}
    
    public boolean equals(Object server)
    {
        return false;
    }
	
	public InputStream openStream(FileEntry file, UserPrompt prompt) throws ConnectionException
	{
		AbstractFileSystem fs = file.getFactory();
		return new StreamAdapter(this, file, fs, prompt);
	}
	
	public boolean isLoggedIn()
	{
		// Base answer false; isLocal, isRemote and isReady all derive from it, so in this class
		// they give false, true and false.
		return false;
	}

	/**
	 * A file system that is logged in without a connection is the local one.
	 */
	public boolean isLocal()
	{
		return isLoggedIn();
	}

	public boolean isRemote()
	{
		return !isLoggedIn();
	}

	/**
	 * Only local files have a file URL that another application can open.
	 */
	public boolean isReady()
	{
		return isLoggedIn();
	}

	/**
	 * Cancels the operations still running: closes the open connections without logging off.
	 */
	public void cancelAll()
	{
		close();
	}

	/**
	 * Stops the running operation the way a task is terminated: disconnect, then reset.
	 */
	public void stop()
	{
		// The factory's connection is dropped before the subclass's reconnect() runs.
		disconnect();
		reconnect();
	}
	
    //////////////////////////////////////////////////////////////////////////////////////
    // 
    // Password Cache
    // 
    //////////////////////////////////////////////////////////////////////////////////////
	
	// entries are salted, encoded and kept as shifted Integers
	private static final Hashtable passwordCache = new Hashtable();
	
	/**
	 * Drops the cached passwords of all bookmarks at once, since the table is static.
	 */
	public static void clearCache()
	{
		passwordCache.clear();
	}
	
	private static String getStoredPassword(Bookmark bookmark)
	{
		// Null is returned when nothing is cached under the bookmark's key.
		Integer reference = computeKey(bookmark);
		Object[] serialized = (Object[]) passwordCache.get(reference);
		if (serialized == null)
		{
			return null;
        }
		int salt = 23;
		byte[] plain = new byte[serialized.length];
		for (int i = 0; i < plain.length; i++)
		{
			// Reverses storePassword: subtracting 4095 and casting back to byte restores each
			// signed value, e.g. a stored 4094 becomes -1.
			plain[i] = (byte) (((Integer)serialized[i]).intValue() - 4095);
		}
		plain = ByteUtil.decodeBytes(plain);
		// strip the leading salt
		byte[] result = new byte[plain.length - salt];
		// With a 5-byte password, decodeBytes gives back 28 bytes and result is 5 long; an empty
		// password leaves 0 bytes and the copy is skipped.
		if (result.length > 0)
		{
			System.arraycopy(plain, salt, result, 0, result.length);
		}
		return ByteUtil.bytesToString(result);
	}
	
	public static void storePassword(Bookmark bookmark, String password)
	{

		Integer reference = computeKey(bookmark);
		// A null password removes any cached entry for the bookmark instead of storing one.
		if (password == null)
		{
			passwordCache.remove(reference);
		}
		else
		{
			int salt = 23;
			// The password's bytes follow 23 random bytes, so a 5-byte password makes a 28-byte
			// buffer before encoding.
			byte[] raw = ByteUtil.stringToBytes(password);
			byte[] plain = new byte[raw.length + salt];
			// random salt in front of the password
			SettingsStore.app.getRandom().nextBytes(plain, 0, salt);
			System.arraycopy(raw, 0, plain, salt, raw.length);
			plain = ByteUtil.encodeBytes(plain);
			Object[] serialized = new Object[plain.length];
			for (int i = 0; i < serialized.length; i++)
			{
				// Each encoded byte (-128 to 127) is kept as an Integer between 3967 and 4222;
				// getStoredPassword subtracts the same 4095.
				serialized[i] = new Integer(plain[i]+4095);
			}
			passwordCache.put(reference, serialized);			
		}
	}
	
	private static Integer computeKey(Bookmark bookmark)
	{
		// The key is built from the bookmark type byte followed by the host, port and user strings
		// in the platform default charset, then reduced to one int by ByteUtil.bytesToInt from
		// offset 0, so equal type, host, port and user always give the same key.
		ByteBuffer buffer = new ByteBuffer(0);
		buffer.putByte(bookmark.getType().byteValue());
		buffer.putBytes(bookmark.getProperty(Bookmark.KEY_HOST).getBytes());
		buffer.putBytes(bookmark.getProperty(Bookmark.KEY_PORT).getBytes());
		buffer.putBytes(bookmark.getProperty(Bookmark.KEY_USER).getBytes());
		byte[] bytes = new byte[buffer.size()];
		buffer.copyTo(bytes, 0);
		return new Integer(ByteUtil.bytesToInt(bytes, 0));
	}
	
	/**
	 * returns the bookmark's password, a cached one or asks the user for it.
	 */
	public static String resolvePassword(Bookmark server, UserPrompt prompt) throws ConnectionException
	{
		// A password stored in the bookmark wins; an empty value falls through to the cache and
		// then to the prompt.
		String password = server.getProperty(Bookmark.KEY_PASSWORD);
		if (password.length() > 0)
		{
			return password;
		}
		String owns = getStoredPassword(server);
		if (owns != null)
		{
			return owns;
		}
		// The typed password is returned but not cached here; storePassword has to be called to
		// remember it.
		password = prompt.askInput(Messages.getInstance().getMessage(14), Messages.getInstance().getMessage(
				90) + " User: " + server.getProperty(Bookmark.KEY_USER), true, null);
		// A null answer from askInput ends the attempt with a ConnectionException instead of
		// returning null.
		if (password == null)
		{
			throw new ConnectionException(Messages.getInstance().getMessage(192),
					Messages.getInstance().getMessage(230));
		}		
		return password;
	}

}
