/**
 * Bookmark Folder: the folder of a browser tab as a new bookmark; or the Delete of a bookmark in
 * the connection list.
 */
public class EditTask extends UiCommand {

    private final BrowserContainer browser;

    private final FileEntry folder;

    private final Bookmark bookmark;

    private final ConnectionSelectDialog dialog;

    private final ConnectionSelectDialog listener;

    private String result = null;

    public EditTask(BrowserContainer browser, MainApp app, FileEntry folder) {
        super(app);
        this.browser = browser;
        this.folder = folder;
        this.bookmark = null;
        this.dialog = null;
        this.listener = null;
    }

    public EditTask(MainApp app, Bookmark bookmark, ConnectionSelectDialog dialog,
            ConnectionSelectDialog listener) {
        super(app);
        this.browser = null;
        this.folder = null;
        this.bookmark = bookmark;
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * Bookmark Folder: asks for a name and saves a copy of the tab's bookmark with the folder as
     * its base directory. Delete: asks, removes the bookmark and points the sync setups that used
     * it at none.
     */
    public void execute() throws ConnectionException {
        // No browser means the delete constructor was used, which is the only one that sets
        // bookmark, dialog and listener.
        if (this.browser == null) {
            String name = this.bookmark.getProperty(Bookmark.KEY_NAME);
            // Set before asking, so a refusal, or a removal that leaves the bookmark findable,
            // keeps this title.
            this.result = Messages.get(106);
            if (askChoice(Messages.get(78), Messages.get(103) + "\n" + name,
                    new String[] { Messages.get(30), Messages.get(27) }, -1).equals(Messages.get(30))) {
                Bookmark.removeByName(name);
                Bookmark.renameServer(null, name);
                if (Bookmark.find(name) == null) {
                    this.result = Messages.get(105);
                }
            }
            return;
        }
        // The default name is the folder's short name without its last character, e.g. "docs/"
        // gives "docs"; the root "/" gives an empty default.
        String name = askInput(Messages.get(97), Messages.get(98), false,
            FileEntry.pathsEqual(this.folder.getShortName(), "/") ? ""
                : this.folder.getShortName().substring(0,
                    this.folder.getShortName().length() - 1));
        // null: cancelled
        if (name == null) {
            return;
        }
        name = name.trim();
        // A name of only spaces is empty after trimming and is refused.
        if (name.length() == 0) {
            throw new ConnectionException(Messages.get(192), Messages.get(95));
        }
        // An existing bookmark of that name is overwritten only when the first choice is picked;
        // any other answer stops here.
        if (Bookmark.find(name) != null && !askChoice(Messages.get(100), Messages.get(101),
                new String[] { Messages.get(30), Messages.get(27) }, -1).equals(Messages.get(30))) {
            throw new ConnectionException(Messages.get(230));
        }
        Bookmark copy = this.browser.getFactory().getServer().duplicate();
        copy.clearTimestamp();
        copy.setProperty(Bookmark.KEY_NAME, name);
        copy.setProperty(Bookmark.KEY_BASE_DIR, this.folder.toString());
        Bookmark.save(copy);
        this.result = Messages.get(228);
    }

    public void cleanup() {
        // Only the delete constructor sets a listener, so only a delete reloads the connection
        // list.
        if (this.listener != null) {
            this.listener.reload();
        }
    }

    /**
     * The connection list is shown again after a delete.
     */
    public BrowserWindow getFallbackHandler() {
        return this.dialog;
    }

    /**
     * Null until execute sets it, and still null after a cancelled or refused name.
     */
    public String getTitle() {
        return this.result;
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
