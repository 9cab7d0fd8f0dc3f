/**
 * Runs BrowserWindow.closeWindow again on the event thread.
 */
class CloseWindowTask implements Runnable {

    private final BrowserWindow window;

    CloseWindowTask(BrowserWindow window) {
        this.window = window;
    }

    public void run() {
        window.closeWindow();
    }
}
