/**
 * Deletes the selected entries of a browser tab after confirmation.
 */
public class DeleteTask extends UiCommand {

    private final BrowserContainer browser;

    private final FileEntry[] entries;

    public DeleteTask(MainApp app, BrowserContainer browser, FileEntry[] entries) {
        super(app);
        this.browser = browser;
        this.entries = entries;
        setBusy(true);
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: DeleteTask.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: DeleteTask.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[] { this.browser.getFactory() };
    }
}
