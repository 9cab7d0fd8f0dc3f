/**
 * Handles the keys of a bookmark's detail screen. The screen reuses the connect dialog's buttons:
 * back returns to the bookmark list, the others act on the entry as in the list.
 */
public class ConfirmListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private Bookmark entry;
    private StatusPanel panel;

    public ConfirmListener(ConnectionSelectDialog dialog, Bookmark entry, StatusPanel panel) {
        this.dialog = dialog;
        this.entry = entry;
        this.panel = panel;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        // Events without a source widget are ignored.
        if (source == null) {
            return;
        }
        if (source == ConnectionSelectDialog.getBackButton(dialog)) {
            dialog.showWindow();
        } else if (source == ConnectionSelectDialog.getConnectButton(dialog)) {
            // The connection runs as a submitted task, not on the thread that delivers the event.
            AppInstance.getInstance().submit(new CacheBrowserNode(dialog.getController(), entry, dialog));
        } else {
            // The entry is still the list's selection, so the list's own handling applies.
            dialog.onEvent(event);
        }
    }
}
