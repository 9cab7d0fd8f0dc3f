/**
 * Handles presses on the listing button of a browser tab: switches to the next tab.
 */
class ListingHandler implements Listener2 {

    private final BrowserContainer browser;

    ListingHandler(BrowserContainer browser) {
        this.browser = browser;
    }

    public void onEvent(Event event) {
        Session[] tabs = TabRegistry.getTabs();
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are matched by identity; a tab not in the registry does nothing.
            if (tabs[i] == this.browser) {
                if (tabs.length > 1) {
                    // Wraps from the last tab to the first: with 3 tabs, index 2 shows index 0. A
                    // lone tab stays as it is.
                    tabs[(i + 1) % tabs.length].show();
                }
                return;
            }
        }
    }
}
