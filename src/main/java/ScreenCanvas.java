/**
 * The bar of a browser window that holds the soft keys; it can be locked to its current state.
 */
public class ScreenCanvas extends Panel {
    private final BrowserWindow window;
    private final MainApp app;
    private boolean locked;
    private boolean fixed;

    public ScreenCanvas(BrowserWindow window, MainApp app) {
        this.window = window;
        this.app = app;
    }

    public void setLocked(boolean locked) {
        throw new RuntimeException("GAP: ScreenCanvas.setLocked");
    }

    public boolean isLocked() {
        throw new RuntimeException("GAP: ScreenCanvas.isLocked");
    }

    public void setFixed(boolean fixed) {
        throw new RuntimeException("GAP: ScreenCanvas.setFixed");
    }
}
