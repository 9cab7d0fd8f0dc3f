/**
 * Receives the events of the toolkit: command actions, pointer presses, drags and releases.
 */
public interface Listener2 {
    /**
     * Implementations tell events apart themselves, e.g. by their source.
     */
    void onEvent(Event event);
}
