/**
 * Shows a browser tab on the UI thread.
 */
class DeferredRefresh implements Runnable {

    private final BrowserContainer browser;

    DeferredRefresh(BrowserContainer browser) {
        this.browser = browser;
    }

    /**
     * Runs later on the UI thread, when the tab is shown.
     */
    public void run() {
        this.browser.show();
    }
}
