/**
 * A page showing a long text (the log, about) with a row of items.
 */
public class MessagePage extends StatusPanel implements Page {

    public MessagePage(MainApp app) {
        super(app);
    }

    /** The panel around the text. */
    public Panel getLinkPanel() {
        return getCenterPanel();
    }

    public void addItem(ToolItem item) {
        // The cast picks the parent's Widget overload.
        super.addItem((Widget) item);
    }

    /** Marks the item as the selected one of the row. */
    public void select(ToolItem item) {
        // Other items of the row are not cleared here.
        item.setSelected(true);
    }
}
