/**
 * Handles OK, cancel and close of the misc options window.
 */
public class MainWindowListener implements Listener2 {
    private ProxySettingsWindow window;
    private OptionsScreen screen;
    private BrowserWindow win;

    public MainWindowListener(ProxySettingsWindow window, OptionsScreen screen, BrowserWindow win) {
        this.window = window;
        this.screen = screen;
        this.win = win;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: MainWindowListener.onEvent");
    }
}
