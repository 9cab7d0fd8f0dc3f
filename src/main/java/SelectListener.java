/**
 * Handles the keys of the connection type list (new bookmark).
 */
public class SelectListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private ListBase list;
    private boolean setup;

    public SelectListener(ConnectionSelectDialog dialog, ListBase list, boolean setup) {
        this.dialog = dialog;
        this.list = list;
        this.setup = setup;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: SelectListener.onEvent");
    }
}
