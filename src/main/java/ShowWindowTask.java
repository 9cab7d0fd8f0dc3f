/**
 * Runs BrowserWindow.showWindow again on the event thread.
 */
class ShowWindowTask implements Runnable {

    private final BrowserWindow window;

    ShowWindowTask(BrowserWindow window) {
        this.window = window;
    }

    /**
     * Kept as a task so the window is shown from the event thread.
     */
    public void run() {
        window.showWindow();
    }
}
