/**
 * Closes a browser or terminal tab and disconnects its file system ("Disconnect/Close").
 */
public class AddTask extends UiCommand {

    private final BrowserContainer browser;

    private final TerminalContainer terminal;

    public AddTask(MainApp app, BrowserContainer browser) {
        super(app);
        this.browser = browser;
        this.terminal = null;
        setBusy(true);
    }

    public AddTask(MainApp app, TerminalContainer terminal) {
        super(app);
        this.browser = null;
        this.terminal = terminal;
        setBusy(true);
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: AddTask.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: AddTask.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        throw new RuntimeException("GAP: AddTask.getHandlers");
    }
}
