/**
 * Closes a browser or terminal tab and disconnects its file system ("Disconnect/Close").
 */
public class AddTask extends UiCommand {

    private final BrowserContainer browser;

    private final TerminalContainer terminal;

    private String result = null;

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

    /**
     * Stops what still runs in the tab and closes its connections; the tab itself is removed by
     * cleanup on the UI thread.
     */
    public void execute() throws ConnectionException {
        Session session = getSession();
        showMessage(Messages.get(212));
        if (this.browser != null) {
            // cancels the file system operations, shuts the connection factory and the cache down
            this.browser.dispose();
            this.browser.getFactory().disconnect();
        } else if (this.terminal.getFactory() != null) {
            // the terminals opened on one connection ("New Term") share it: the last one ends it
            this.terminal.disconnectTerminal();
            // Another open tab holding the same factory object means the connection is still in
            // use.
            Session[] tabs = TabRegistry.getTabs();
            boolean shared = false;
            for (int i = 0; i < tabs.length; i++) {
                shared |= tabs[i] != session && tabs[i].getFactory() == this.terminal.getFactory();
            }
            if (!shared) {
                this.terminal.getFactory().disconnect();
                this.terminal.getFactory().close();
            }
        }
        // Set only when execute ends without an exception; otherwise cleanup posts nothing and the
        // tab stays open.
        this.result = Messages.get(221) + session.getTitle();
    }

    /**
     * Removes the closed tab and shows the next one, or the main menu when none is left.
     */
    public void cleanup() {
        if (this.result != null) {
            postEvent(0);
        }
    }

    public void handleEvent(int operation, Object target, Object p) {
        Session session = getSession();
        MainScreen screen = MainScreen.getInstance(getDisplay());
        // The tab may be missing from the screen's container; it is removed from the registry
        // either way.
        if (screen != null && screen.getContainer().contains((ContainerListener) session)) {
            screen.getContainer().removeSwipeItem((ContainerListener) session);
        }
        TabRegistry.removeTab(session);
        Session next = TabRegistry.getSelected();
        if (next != null) {
            next.show();
        } else {
            new MainMenu(getDisplay()).showWindow();
        }
    }

    public String getTitle() {
        return this.result;
    }

    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[] { getSession().getFactory() };
    }

    private Session getSession() {
        // Each constructor sets exactly one of browser and terminal.
        return this.browser != null ? (Session) this.browser : (Session) this.terminal;
    }
}
