import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Task that loads a help page (a .dox file) and shows it in a window over the given one. A page
 * that the jar does not hold is the launch page of that name, loaded from the launch host into a
 * window of its own.
 */
public class HelpTask extends UiCommand {

    private final BrowserWindow window;
    private final String page;
    /**
     * Each task gets its own close item, made when the task is created.
     */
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
        // The stream only tests whether the page is packaged. It is closed at once, and the view
        // loads the page by name.
        InputStream packaged = HelpTask.class.getResourceAsStream(page);
        if (packaged == null) {
            BrowserWindow launchWindow = new BrowserWindow(getDisplay());
            // The launch task runs on this thread, and the window is shown only after it returns.
            new LaunchTask(this, launchWindow, null, new Hashtable(), page).run();
            launchWindow.showWindow();
            return;
        }
        try {
            // A failure to close is ignored, since nothing was read from the stream.
            packaged.close();
        } catch (IOException ignored) {
        }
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
