/**
 * Repeats a view update on the UI thread: the listing of a browser tab, or the current tab of the
 * main screen.
 */
class DeferredShow implements Runnable {

    private final BrowserContainer browser;

    private final MainScreen screen;

    DeferredShow(BrowserContainer browser) {
        this.browser = browser;
        this.screen = null;
    }

    DeferredShow(MainScreen screen) {
        this.browser = null;
        this.screen = screen;
    }

    public void run() {
        // Exactly one of browser and screen is set, depending on which constructor was used.
        if (this.browser != null) {
            this.browser.refreshContents();
        } else {
            this.screen.activateCurrent();
        }
    }
}
