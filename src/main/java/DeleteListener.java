/**
 * Yes/no answer to deleting a bookmark that has a stored host key.
 */
public class DeleteListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private ToolItem noItem;
    private ToolItem yesItem;
    private Bookmark entry;

    public DeleteListener(ConnectionSelectDialog dialog, ToolItem noItem, ToolItem yesItem, Bookmark entry) {
        this.dialog = dialog;
        this.noItem = noItem;
        this.yesItem = yesItem;
        this.entry = entry;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: DeleteListener.onEvent");
    }
}
