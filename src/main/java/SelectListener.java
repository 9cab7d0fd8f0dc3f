/**
 * Handles the keys of the connection type list: back, help, and select, which opens the form of
 * a new bookmark of the chosen type (a saving form for a new bookmark, a connecting one
 * otherwise).
 */
public class SelectListener implements Listener2 {
    private ConnectionSelectDialog dialog;
    private ListBase list;
    private boolean setup;

    public SelectListener(ConnectionSelectDialog dialog, ListBase list, boolean setup) {
        this.dialog = dialog;
        this.list = list;
        this.setup = setup;
    }

    public void onEvent(Event event) {
        // Events without a source widget are ignored.
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        if (source == ConnectionSelectDialog.getBackButton(dialog)) {
            dialog.showWindow();
        } else if (source == ConnectionSelectDialog.getHelpButton(dialog)) {
            AppInstance.getInstance().submit(new HelpTask(dialog.getController(), list, "bookmarks.dox"));
        } else if (source == ConnectionSelectDialog.getSelectButton(dialog)) {
            Object selected = list.getListView().getSelectedItem();
            // Nothing happens unless a list item is selected.
            if (!(selected instanceof ListItem)) {
                return;
            }
            // The template is looked up by the item's name; an unknown name does nothing.
            Bookmark model = CacheBrowserNode.findBookmark(((ListItem) selected).getName());
            if (model == null) {
                return;
            }
            // A copy, so the template bookmark keeps its name and timestamp.
            Bookmark dummy = model.duplicate();
            dummy.clearTimestamp();
            dummy.setProperty(Bookmark.KEY_NAME, "");
            // Only non-mobile bookmarks with an empty host get the controller's default settings;
            // mobile ones stay as copied.
            if (dummy.getType().byteValue() != Bookmark.TYPE_MOBILE.byteValue()
                    && dummy.getProperty(Bookmark.KEY_HOST).equals("")) {
                dialog.getController().applyDefaultSettings(dummy);
            }
            // The copy, not the template, goes to the detail dialog.
            ConnectionSelectDialog.showDetailDialog(dialog, dummy, true, setup, list).showWindow();
        }
    }
}
