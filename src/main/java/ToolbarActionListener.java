/**
 * Handles a yes/no choice about a bookmark. No shows the owning dialog again. Yes opens the
 * owner's detail dialog on the bookmark's duplicate() result and shows it. Sources other than the
 * two buttons are ignored.
 */
class ToolbarActionListener implements Listener2 {
    private final ToolItem noButton;
    private final ToolItem yesButton;
    private final Bookmark bookmark;
    private final ConnectionSelectDialog owner;

    ToolbarActionListener(ConnectionSelectDialog owner, ToolItem noButton, ToolItem yesButton, Bookmark bookmark) {
        this.owner = owner;
        this.noButton = noButton;
        this.yesButton = yesButton;
        this.bookmark = bookmark;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == this.noButton) {
            this.owner.showWindow();
        } else if (source == this.yesButton) {
            Bookmark copy = this.bookmark.duplicate();
            BrowserWindow detail = ConnectionSelectDialog.showDetailDialog(this.owner, copy, false,
                    true, this.owner);
            detail.showWindow();
        }
    }
}
