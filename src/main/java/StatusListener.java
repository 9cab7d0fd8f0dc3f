/**
 * Told when a component gains (onActive) or loses (onInactive) the focus.
 */
public interface StatusListener {

    /**
     * The event names the component that has just gained the focus.
     */
    public void onActive(StatusEvent component);

    public void onInactive(StatusEvent component);
}
