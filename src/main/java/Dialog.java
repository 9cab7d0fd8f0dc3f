/**
 * A page with a title, a text and a row of items (the settings and question pages of the menus).
 */
public class Dialog extends BrowserWindow implements Page {
    private final String title;
    private final String text;
    private final boolean modal;
    private String separator = null;
    private Listener2 handler = null;

    public Dialog(MainApp app, String title, String text, boolean modal) {
        super(app);
        this.title = title;
        this.text = text;
        this.modal = modal;
        throw new RuntimeException("GAP: Dialog.<init>");
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setVisible(boolean visible) {
        throw new RuntimeException("GAP: Dialog.setVisible");
    }

    public void addItem(ToolItem item) {
        throw new RuntimeException("GAP: Dialog.addItem");
    }

    public void setHandler(Listener2 handler) {
        this.handler = handler;
    }

    public Listener2 getHandler() {
        return handler;
    }
}
