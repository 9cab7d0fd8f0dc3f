/**
 * A page with a title, a text, an input field and a row of items (the licence key page of the
 * menus). It may be built hidden; it is made visible when it is shown.
 */
public class Dialog extends InputScreen implements Page {
    private final boolean modal;
    private String separator = null;
    private Listener2 handler = null;

    public Dialog(MainApp app, String title, String text, boolean modal) {
        // The input screen is built hidden; showWindow makes it visible.
        super(app, title, text, false);
        this.modal = modal;
        setModal(modal);
    }

    /** The characters the input is grouped by, as the page shows them. */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return separator;
    }

    public void addItem(ToolItem item) {
        super.addItem((Widget) item);
    }

    /** The handler gets the page's item events. */
    public void setHandler(Listener2 handler) {
        this.handler = handler;
        setListener(handler);
    }

    public Listener2 getHandler() {
        return handler;
    }

    public void showWindow() {
        // Made visible first, as the page may have been built hidden.
        setVisible(true);
        super.showWindow();
    }
}
