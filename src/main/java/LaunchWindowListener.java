/**
 * Window events of the launch window.
 */
class LaunchWindowListener implements Listener2 {

    private final LaunchTask task;

    LaunchWindowListener(LaunchTask task) {
        this.task = task;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: LaunchWindowListener.onEvent");
    }
}
