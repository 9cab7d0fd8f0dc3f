/**
 * Handles the keys of the settings menu list.
 */
public class MainListener implements Listener2 {
    private ProxySettingsWindow window;
    private BrowserWindow parent;

    public MainListener(ProxySettingsWindow window, BrowserWindow parent) {
        this.window = window;
        this.parent = parent;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: MainListener.onEvent");
    }
}
