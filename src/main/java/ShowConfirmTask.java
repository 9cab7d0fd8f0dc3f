/**
 * Runs BrowserWindow.showConfirm again on the event thread.
 */
class ShowConfirmTask implements Runnable {

    /**
     * The window whose showConfirm runs; mainView is passed to it as the last argument.
     */
    private final BrowserWindow window;
    private final String header;
    private final String message;
    private final BrowserWindow mainView;

    ShowConfirmTask(BrowserWindow window, String header, String message, BrowserWindow mainView) {
        this.window = window;
        this.header = header;
        this.message = message;
        this.mainView = mainView;
    }

    /**
     * Passes the header, message and mainView stored at construction to showConfirm unchanged.
     */
    public void run() {
        window.showConfirm(header, message, mainView);
    }
}
