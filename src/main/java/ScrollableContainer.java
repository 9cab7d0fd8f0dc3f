/**
 * A panel whose content scrolls, with the focus neighbours used when the focus leaves it.
 */
public class ScrollableContainer extends Panel {

    /**
     * Dragging is on by default until setDragEnabled(false); this class only stores the flag and
     * returns it.
     */
    private boolean dragEnabled = true;
    /**
     * All four focus neighbours start null, so the getter for a direction with no neighbour set
     * returns null.
     */
    private StatusEvent focusUp;
    private StatusEvent focusDown;
    private StatusEvent focusLeft;
    private StatusEvent focusRight;

    public ScrollableContainer() {
    }

    public ScrollableContainer(Layout layout) {
        super(layout);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Both scroll setters just toggle Panel's scrollable flag for their axis, so a later direct
     * setScrollableY or setScrollableX call overrides them.
     */
    public void setVerticalScroll(boolean scroll) {
        setScrollableY(scroll);
    }

    public void setHorizontalScroll(boolean scroll) {
        setScrollableX(scroll);
    }

    public void setScrollbarVisible(boolean visible) {
        setScrollVisible(visible);
    }

    /**
     * Returns the panel's focused style under a second name.
     */
    public EventData getFocusStyle() {
        return getFocusedStyle();
    }

    /**
     * Each focus setter replaces any earlier neighbour for that direction, and passing null clears
     * it.
     */
    public void setFocusUp(StatusEvent c) {
        this.focusUp = c;
    }

    public void setFocusDown(StatusEvent c) {
        this.focusDown = c;
    }

    public void setFocusLeft(StatusEvent c) {
        this.focusLeft = c;
    }

    public void setFocusRight(StatusEvent c) {
        this.focusRight = c;
    }

    public StatusEvent getFocusUp() {
        return focusUp;
    }

    public StatusEvent getFocusDown() {
        return focusDown;
    }

    public StatusEvent getFocusLeft() {
        return focusLeft;
    }

    public StatusEvent getFocusRight() {
        return focusRight;
    }
}
