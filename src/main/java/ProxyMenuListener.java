/**
 * Passes the events of a terminal's session type menu to the terminal container, which acts on the selected
 * entry.
 */
class ProxyMenuListener implements Listener2 {

    private final TerminalContainer container;

    ProxyMenuListener(TerminalContainer container) {
        this.container = container;
    }

    public void onEvent(Event event) {
        // Every event goes to the container unchanged; the container reads the selected entry
        // itself.
        container.onAction(event);
    }
}
