/**
 * Handles OK, cancel and close of the proxy entry edit form.
 */
public class EditPanelListener implements Listener2 {
    private ProxySettingsWindow window;
    private ConnectionSettingsForm form;
    private ListenerIface iface;
    private boolean isNew;
    private String oldName;
    private BrowserWindow win;
    private Bookmark bookmark;

    public EditPanelListener(ProxySettingsWindow window, ConnectionSettingsForm form, ListenerIface iface, boolean isNew, String oldName, BrowserWindow win, Bookmark bookmark) {
        this.window = window;
        this.form = form;
        this.iface = iface;
        this.isNew = isNew;
        this.oldName = oldName;
        this.win = win;
        this.bookmark = bookmark;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: EditPanelListener.onEvent");
    }
}
