/**
 * Reads the contents of the directory that the user has entered
 * into the browser pane and updates them in the the browser
 * panel.
 */
public class SettingsTask extends UiCommand {

    private BrowserContainer owner;
    private FileEntry currentDirectory;
    private AbstractFileSystem fileSystem;
    private String statusText;
    /**
     * Static, so the last entered path is shared by all instances and offered as the default in
     * the next prompt.
     */
    private static String lastPath = "";
    
    public SettingsTask(MainApp app, BrowserContainer owner) {
    	super(app);
        this.owner = owner;
        // The owner must have a current file, since its factory is read straight away.
        this.currentDirectory = owner.getCurrentFile();
        this.fileSystem = currentDirectory.getFactory();
        setBusy(true);
    }
    
    public void execute() throws ConnectionException {
    	lastPath = askInput(
    			Messages.getInstance().getString(53),
    			Messages.getInstance().getString(144), false, 
    			lastPath == null ? "" : lastPath);
    				

        // A null answer from the prompt ends the task quietly, without an error.
        if(lastPath == null) {
            return;
        }
        
        lastPath = lastPath.trim();
        
        // After trimming, an empty path is rejected with an error instead of resolving to the
        // current directory.
        if(lastPath.length() == 0) {
        	throw new ConnectionException(Messages.getInstance().getString(192),
        			Messages.getInstance().getString(95));
        }
        
        // Backslashes become forward slashes, so "a\b" is resolved as "a/b".
        lastPath = lastPath.replace('\\', '/');

        // A path starting with '/' resolves from the root (null parent); any other path, such as
        // "docs", resolves relative to the current directory.
        FileEntry newEntry = fileSystem.resolvePath(
                lastPath.startsWith("/") ? 
                        null : currentDirectory, lastPath);
        newEntry.setType(0);
        // The resolved form is kept, so the next prompt shows the full path.
        lastPath = newEntry.toString();
        
        // The cancel and state checks follow each remote step, so a cancelled task stops before
        // starting the next one.
        checkCancelled();
        checkState();

        setStatus(Messages.getInstance().getString(217));
        fileSystem.fetchAttributes(newEntry, this);
        checkCancelled();
        checkState();

        // Attributes are fetched first, then a missing entry raises an error that names the path.
        if(!fileSystem.checkExists(newEntry, this)) {
            throw new ConnectionException(Messages.getInstance().getString(192),
            		Messages.getInstance().getString(218) + newEntry.toString());
        }

        checkCancelled();
        checkState();
        setStatus(Messages.getInstance().getString(203));
        FileEntry[] newList = fileSystem.list(newEntry, false, this);
        checkCancelled();
        checkState();
        
        // The new listing is handed to runLater rather than applied from this task.
        Device.getInstance().runLater(new DirectoryListingUpdate(this, newEntry, newList));

        // This text is what getTitle returns once the task has run.
        statusText = "Entered " + newEntry.toString();
        owner.setReady(true);
    }
    
    public void cleanup() {
    }

    public String getTitle() {
        return statusText;
    }

    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[] {owner.getFactory()};
    }

    static BrowserContainer getOwner(SettingsTask task) {
        return task.owner;
    }
    
}
