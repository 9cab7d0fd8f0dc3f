/**
 * The content pane of a browser window. A fixed canvas keeps its content at the window's size
 * instead of scrolling it; a locked canvas keeps the window in its current state, so the content
 * does not scroll either.
 */
public class ScreenCanvas extends Panel {
    private final BrowserWindow window;
    private final MainApp app;
    private boolean locked;
    private boolean fixed;

    public ScreenCanvas(BrowserWindow window, MainApp app) {
        this.window = window;
        this.app = app;
        setScrollableY(true);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Scrolling is on only while the canvas is neither locked nor fixed, so clearing one flag
        // leaves the other in force.
        setScrollableY(!locked && !fixed);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
        setScrollableY(!locked && !fixed);
    }
}
