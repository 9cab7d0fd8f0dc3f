/**
 * Handles presses on the listing button of a browser tab.
 */
class ListingHandler implements Listener2 {

    private final BrowserContainer browser;

    ListingHandler(BrowserContainer browser) {
        this.browser = browser;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: ListingHandler.onEvent");
    }
}
