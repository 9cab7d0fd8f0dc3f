/**
 * Passes the events of a terminal's macro menu to the terminal container, which acts on the selected
 * entry.
 */
class ScriptMenuListener implements Listener2 {

    private final TerminalContainer container;

    ScriptMenuListener(TerminalContainer container) {
        this.container = container;
    }

    public void onEvent(Event event) {
        // Forwards every event unfiltered; the container decides what it means.
        container.onAction(event);
    }
}
