/**
 * Task submitted from the connect dialog with the chosen bookmark.
 */
class CommandRequest extends UiCommand {

    private final Bookmark settings;
    private final BrowserWindow owner;
    private final BrowserWindow listener;

    CommandRequest(MainApp app, Bookmark settings, BrowserWindow owner, BrowserWindow listener) {
        super(app);
        this.settings = settings;
        this.owner = owner;
        this.listener = listener;
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: CommandRequest.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: CommandRequest.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        throw new RuntimeException("GAP: CommandRequest.getHandlers");
    }
}
