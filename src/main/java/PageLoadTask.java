/**
 * Loads the page of a page view on its own thread.
 */
class PageLoadTask implements Runnable {

    private final PageViewPanel panel;

    PageLoadTask(PageViewPanel panel) {
        this.panel = panel;
    }

    public void run() {
        // The load runs on whatever thread starts this runnable, not on the UI thread.
        panel.run();
    }
}
