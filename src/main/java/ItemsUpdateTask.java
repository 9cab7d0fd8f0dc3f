/**
 * Replaces the toolbar items of a StatusPanel on the event thread.
 */
class ItemsUpdateTask implements Runnable {

    private final StatusPanel panel;
    private final Widget[] items;
    private final Listener2 listener;

    ItemsUpdateTask(StatusPanel panel, Widget[] items, Listener2 listener) {
        this.panel = panel;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The array is used as passed, not copied. Changing it after posting changes what is shown.
     */
    public void run() {
        panel.setItems(items, listener);
    }
}
