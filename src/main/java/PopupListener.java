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
        throw new RuntimeException("GAP: PopupListener.onEvent");
    }
}
