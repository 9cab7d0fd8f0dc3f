/**
 * Task that loads a help page (a .dox file) and shows it in a window over the given one.
 */
public class HelpTask extends UiCommand {

    private final BrowserWindow window;
    private final String page;
    private final ToolItem closeItem = new ToolItem(Messages.get(22));

    public HelpTask(MainApp app, BrowserWindow window, String page) {
        super(app);
        this.window = window;
        this.page = page;
    }

    /**
     * Opens a page view over the window; the view loads and parses the page on a thread of its
     * own and shows itself when done.
     */
    public void execute() throws ConnectionException {
        PageViewPanel view = new PageViewPanel(getDisplay(), window, null, null);
        view.loadPage(page);
    }

    public void cleanup() {
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }

    /**
     * The item that closes the help window.
     */
    static ToolItem getAction(HelpTask task) {
        return task.closeItem;
    }

    static Widget getWidget(HelpTask task) {
        return task.closeItem;
    }

    static BrowserWindow getWindow(HelpTask task) {
        return task.window;
    }
}
