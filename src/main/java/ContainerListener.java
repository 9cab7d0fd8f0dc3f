/**
 * An item of the swipe container (a browser tab or a terminal): the component it shows and the
 * calls the container and the main screen make on it.
 */
public interface ContainerListener {
    StatusEvent getComponent();

    void activate(MainScreen screen);

    /**
     * Returning false keeps the container from swiping away from this item in that direction.
     */
    boolean allowsDrag(boolean towardsNext);

    void handleCommand(Event event);

    boolean isFullScreen();

    void onSelected();
}
