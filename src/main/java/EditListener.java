/**
 * Yes/no answer to editing a bookmark that has a stored host key.
 */
public class EditListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private ToolItem noItem;
    private ToolItem yesItem;
    private Bookmark entry;

    public EditListener(ConnectionSelectDialog dialog, ToolItem noItem, ToolItem yesItem, Bookmark entry) {
        this.dialog = dialog;
        this.noItem = noItem;
        this.yesItem = yesItem;
        this.entry = entry;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: EditListener.onEvent");
    }
}
