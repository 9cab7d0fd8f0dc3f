/**
 * Handles the choice of a proxy type for a new proxy entry.
 */
public class ProxyTypeListener implements Listener2 {
    private ProxySettingsWindow window;
    private ListenerIface iface;
    private ListBase list;

    public ProxyTypeListener(ProxySettingsWindow window, ListenerIface iface, ListBase list) {
        this.window = window;
        this.iface = iface;
        this.list = list;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: ProxyTypeListener.onEvent");
    }
}
