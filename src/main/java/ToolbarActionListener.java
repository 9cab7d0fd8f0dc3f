class ToolbarActionListener implements Listener2 {
    private final ToolItem onCopy;
    private final ToolItem onPaste;
    private final Bookmark session;
    private final ConnectionSelectDialog owner;

    ToolbarActionListener(ConnectionSelectDialog owner, ToolItem onCopy, ToolItem onPaste, Bookmark session) {
        this.owner = owner;
        this.onCopy = onCopy;
        this.onPaste = onPaste;
        this.session = session;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == this.onCopy) {
            this.owner.showWindow();
        } else if (source == this.onPaste) {
            Bookmark copiedSession = this.session.duplicate();
            BrowserWindow detail = ConnectionSelectDialog.showDetailDialog(this.owner, copiedSession, false,
                    true, this.owner);
            detail.showWindow();
        }
    }
}
