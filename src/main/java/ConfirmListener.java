/**
 * Handles the keys of a bookmark's detail screen or of the proxy confirm dialog.
 */
public class ConfirmListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private Bookmark entry;
    private StatusPanel panel;
    private ProxySettingsWindow window;
    private InputScreen input;

    public ConfirmListener(ConnectionSelectDialog dialog, Bookmark entry, StatusPanel panel) {
        this.dialog = dialog;
        this.entry = entry;
        this.panel = panel;
    }

    public ConfirmListener(ProxySettingsWindow window, InputScreen input) {
        this.window = window;
        this.input = input;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: ConfirmListener.onEvent");
    }
}
