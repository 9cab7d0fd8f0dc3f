/**
 * Handles OK, cancel and close of the bookmark settings form.
 */
public class SettingsListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private ConnectionSettingsForm form;
    private String originalName;
    private BrowserWindow window;
    private boolean silent;
    private BrowserWindow owner;
    private Bookmark entry;

    public SettingsListener(ConnectionSelectDialog dialog, ConnectionSettingsForm form, String originalName, BrowserWindow window, boolean silent, BrowserWindow owner, Bookmark entry) {
        this.dialog = dialog;
        this.form = form;
        this.originalName = originalName;
        this.window = window;
        this.silent = silent;
        this.owner = owner;
        this.entry = entry;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: SettingsListener.onEvent");
    }
}
