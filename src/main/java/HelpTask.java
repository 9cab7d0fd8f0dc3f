/**
 * Task that loads a help page (a .dox file) and shows it in a window over the given one.
 */
public class HelpTask extends UiCommand {

    private final BrowserWindow window;
    private final String page;

    public HelpTask(MainApp app, BrowserWindow window, String page) {
        super(app);
        this.window = window;
        this.page = page;
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: HelpTask.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: HelpTask.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        throw new RuntimeException("GAP: HelpTask.getHandlers");
    }

    /**
     * The item that closes the help window.
     */
    static ToolItem getAction(HelpTask task) {
        throw new RuntimeException("GAP: HelpTask.getAction");
    }

    static Widget getWidget(HelpTask task) {
        throw new RuntimeException("GAP: HelpTask.getWidget");
    }

    static BrowserWindow getWindow(HelpTask task) {
        return task.window;
    }
}
