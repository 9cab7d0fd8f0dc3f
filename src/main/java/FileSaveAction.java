/**
 * Action to save a bookmark.
 *
 */
public class FileSaveAction extends UiCommand {
    
    /** The bookmark to store. */
    private Bookmark file;
    
    /** The original name of the bookmark. */
    private String previousPath;

    private ListenerIface view;

    private OptionForm owner2;

    private String title;

    /**
     * Create a new <code>FileSaveAction</code> instance.
     *
     * @param app the application.
     * @param server the bookmark to store.
     * @param previousName the original name of the bookmark.
     * @param next the screen returned by {@link #getFallbackHandler()}.
     * @param owner2 the form whose values are snapshotted after saving.
     */
    public FileSaveAction
        (MainApp app, Bookmark server,
         String previousName,
         ListenerIface next, OptionForm owner2) {
        super(app);
        this.file = server;
        this.previousPath = previousName;
        this.view = next;
        this.owner2 = owner2;
        this.title = Messages.getInstance().getString(107);
    }

    /**
     * Check if this command can be cancelled.
     *
     * @return always false.
     */
    public boolean canCancel() {
        return false;
    }

    /**
     * Check if this command can be retried.
     * 
     * @return always false.
     */
    public boolean canRetry() {
        return false;
    }

    /**
     * Performs the save action. If another bookmark already has the
     * same name, the user is asked before it is overwritten.
     * 
     * @throws ConnectionException thrown if the existing bookmark of
     * that name can't be overwritten.
     */
    public void execute() throws ConnectionException {
        // A bookmark is identified by its name; a protected existing one is never overwritten.
        String name = file.getProperty(Bookmark.KEY_NAME);
        
        Bookmark existing = Bookmark.find(name);
        
        // We can't write over a protected bookmark.
        if (existing != null && existing.isSaved()) {
            throw new ConnectionException(Messages.getInstance().getString(192), Messages.getInstance().getString(102));
        }
        boolean overwrite = false;
        if (existing != null) {
            // Asks only when the name is new or changed; re-saving under the same name needs no
            // confirmation.
            if (previousPath == null || !previousPath.equals(name)) {
                String label = Messages.getInstance().getString(101);
                String selected = askChoice
                    (Messages.getInstance().getString(78), label, 
                     new String[] { Messages.getInstance().getString(30), Messages.getInstance().getString(27) },
                     -1);
                // Any answer other than the confirming label cancels and changes the title;
                // nothing is saved.
                if (!selected.equals(Messages.getInstance().getString(30))) {
                    title = Messages.getInstance().getString(108);
                    return;
                } else {
                    overwrite = true;
                }
            }
        }
        
        Bookmark.save(file);
        // On a rename, the entry under the old name is removed after the new one is saved, so a
        // failure in between does not lose both.
        if (previousPath != null &&
            !previousPath.equals(name) && 
            previousPath.length() > 0) {
            Bookmark.removeByName(previousPath);
            if (!overwrite) {
                Bookmark.renameServer(name, previousPath);
            }
        }
        // Taken only after a save, so a cancelled dialog keeps the form's earlier snapshot.
        owner2.snapshotValues();
    }

    /**
     * Return the screen given as <code>next</code>.
     * 
     * @return the next screen instance.
     */
    public BrowserWindow getFallbackHandler() {
        // The stored listener must also be a ListBase, or this cast throws.
        return (ListBase) view;
    }
    
    public String getTitle() {
        return title;
    }

    public void cleanup() {
        if (view != null) {
            view.reload();
        }
    }

	public AbstractFileSystem[] getHandlers() {
		return null;
	}
}
