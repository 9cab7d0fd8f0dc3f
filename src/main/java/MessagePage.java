/**
 * A page showing a long text (the log, about) with a row of items.
 */
public class MessagePage extends BrowserWindow implements Page {

    public MessagePage(MainApp app) {
        super(app);
        throw new RuntimeException("GAP: MessagePage.<init>");
    }

    public Panel getLinkPanel() {
        throw new RuntimeException("GAP: MessagePage.getLinkPanel");
    }

    public void setMessage(String message) {
        throw new RuntimeException("GAP: MessagePage.setMessage");
    }

    public void addItem(ToolItem item) {
        throw new RuntimeException("GAP: MessagePage.addItem");
    }

    public void select(ToolItem item) {
        throw new RuntimeException("GAP: MessagePage.select");
    }
}
