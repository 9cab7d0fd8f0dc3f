/**
 * Handles the choice in the copy/move target menu of a browser tab: the clipboard, the current
 * folder of another tab, e-mail, or a bookmark.
 */
class PopupListener implements Listener2 {

    private final BrowserContainer browser;

    private final FileListView list;

    private final FileEntry[] entries;

    private final boolean move;

    /** List index of the e-mail item, -2 if there is none. */
    private final int mailIndex;

    private final ListBase menu;

    PopupListener(BrowserContainer browser, FileListView list, FileEntry[] entries, boolean move,
            int mailIndex, ListBase menu) {
        this.browser = browser;
        this.list = list;
        this.entries = entries;
        this.move = move;
        this.mailIndex = mailIndex;
        this.menu = menu;
    }

    public void onEvent(Event event) {
        Widget command = event.getCommand();
        // Commands are matched by reference against the browser's own actions.
        if (command == this.browser.backAction) {
            // back to the tab, nothing chosen
            this.browser.show();
            return;
        }
        if (command == this.browser.helpAction) {
            // The help task is given this menu together with the page to show.
            AppInstance.getInstance().submit(
                new HelpTask(this.browser.getConfig(), this.menu, "navigation.dox"));
            return;
        }
        int index = this.list.getSelectedIndex();
        Object item = this.list.getSelectedItem();
        // With no selection, nothing happens and the menu stays shown.
        if (index < 0 || item == null) {
            return;
        }
        MainApp app = this.browser.getConfig();
        // The tab comes back before anything is submitted, whatever the target.
        this.browser.show();
        // Row 0 is always the clipboard.
        if (index == 0) {
            // clipboard: "Paste" in another tab copies (or moves) these entries
            TabRegistry.setSelectedItems(this.entries);
            // setBusy receives the move flag: true means the paste moves, false means it copies.
            TabRegistry.setBusy(this.move);
            TabRegistry.setFocused(this.browser);
        } else if (index == this.mailIndex) {
            AppInstance.getInstance().submit(new SendFilesCommand(app, this.entries));
        } else if (item instanceof Bookmark) {
            AppInstance.getInstance().submit(
                new CopyMoveJob(app, this.entries, (Bookmark) item, this.move));
        } else {
            // the current folder of another tab, listed under the tab's title
            Session target = TabRegistry.findByName(((ListItem) item).getText());
            // A title that matches no open browser tab does nothing.
            if (target instanceof BrowserContainer) {
                AppInstance.getInstance().submit(new FileTransferTask(app, this.entries,
                    ((BrowserContainer) target).getCurrentFile(), this.move));
            }
        }
    }
}
