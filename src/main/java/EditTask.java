/**
 * Edits a bookmark: the folder of a browser tab as a new bookmark ("Bookmark Folder"), or an
 * existing bookmark from the connection list.
 */
public class EditTask extends UiCommand {

    private final BrowserContainer browser;

    private final FileEntry folder;

    private final Bookmark bookmark;

    private final ConnectionSelectDialog dialog;

    private final ConnectionSelectDialog listener;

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

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: EditTask.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: EditTask.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
