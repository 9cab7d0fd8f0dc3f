/**
 * Handles the choice of a proxy type for a new proxy entry: back, or select, which opens the
 * edit form of a new entry of that type (list order: SSH Gate, HTTP, HTTPS, SOCKS 4a, SOCKS 5).
 */
public class ProxyTypeListener implements Listener2 {
    /**
     * The order must match the rows of the type list; row i creates a bookmark of TYPES[i].
     */
    private static final Byte[] TYPES = { Bookmark.TYPE_SSH_GATE, Bookmark.PROXY_HTTP,
            Bookmark.PROXY_HTTPS, Bookmark.PROXY_SOCKS4A, Bookmark.PROXY_SOCKS5 };
    private ProxySettingsWindow window;
    private ListenerIface iface;
    private ListBase list;

    public ProxyTypeListener(ProxySettingsWindow window, ListenerIface iface, ListBase list) {
        this.window = window;
        this.iface = iface;
        this.list = list;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        if (source == ProxySettingsWindow.getBackButton(window)) {
            ((BrowserWindow) iface).showWindow();
        } else if (source == ProxySettingsWindow.getSelectButton(window)) {
            int index = list.getListView().getSelectedIndex();
            // No selection, or a row past the known types, is ignored.
            if (index < 0 || index >= TYPES.length) {
                return;
            }
            Bookmark bookmark = new Bookmark(TYPES[index]);
            ProxySettingsWindow.invokeCreateEditPanel(window, bookmark, iface, true).showWindow();
        }
    }
}
