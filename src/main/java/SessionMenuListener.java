/**
 * Passes the events of a terminal's command menu to the terminal container, which acts on the selected
 * entry.
 */
class SessionMenuListener implements Listener2 {

    private final TerminalContainer container;

    SessionMenuListener(TerminalContainer container) {
        this.container = container;
    }

    public void onEvent(Event event) {
        // Every menu event is passed on; the container decides what the selected entry does.
        container.onAction(event);
    }
}
