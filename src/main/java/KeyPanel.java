/**
 * A button of the toolkit: a label with an icon that can be pressed, is highlighted while
 * active, and fires its listener.
 */
public class KeyPanel extends LabelComponent {

    private java.util.Vector listeners = new java.util.Vector();
    private boolean active = false;
    private boolean held = false;
    private boolean filled = true;
    private boolean highlightable = true;
    private boolean pointerInside = false;

    public KeyPanel(String text) {
        super(text);
        init();
    }

    public KeyPanel(Bitmap icon) {
        super(icon);
        init();
    }

    public KeyPanel(String text, Bitmap icon) {
        super(text);
        setIcon(icon);
        init();
    }

    private void init() {
        setStyleClass("Button");
        setFocusable(true);
    }

    public String getLabel() {
        return getText();
    }

    public void setLabel(String label) {
        setText(label);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * An active button is drawn highlighted (in its selected style).
     */
    public void setActive(boolean active) {
        this.active = active;
        repaint();
    }

    /**
     * A held button is drawn pressed.
     */
    public void setHeld(boolean held) {
        this.held = held;
        repaint();
    }

    public boolean isHeld() {
        return held;
    }

    /**
     * A button that is not filled draws no background.
     */
    public void setFilled(boolean filled) {
        // No repaint here; the change shows at the next paint.
        this.filled = filled;
    }

    public void setHighlightable(boolean highlightable) {
        this.highlightable = highlightable;
    }

    /**
     * The style the button is drawn in: the selected one while it is focused, active or held
     * (unless it is not highlightable).
     */
    public EventData getStyle() {
        // A button that is not highlightable always keeps its unselected style.
        if (highlightable && (active || held || hasFocus())) {
            return getSelectedStyle();
        }
        return getUnselectedStyle();
    }

    void paintBackground(Canvas g) {
        if (filled) {
            super.paintBackground(g);
        }
    }

    /** Replaces the listeners by this one. */
    public void setListener(Listener2 listener) {
        // Passing null leaves the button with no listeners at all.
        listeners.removeAllElements();
        addListener(listener);
    }

    public void addListener(Listener2 listener) {
        // Null and repeated listeners are ignored, so each listener hears an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(Listener2 listener) {
        listeners.removeElement(listener);
    }

    /** The same as addListener for a Listener2 handler. */
    public void setHandler(Object handler) {
        // Any other handler is ignored without error.
        if (handler instanceof Listener2) {
            addListener((Listener2) handler);
        }
    }

    public void setStyleName(String name) {
        setStyleClass(name);
    }

    /** Where the button sits on the screen; server map clicks are measured from here. */
    public int getOffsetX() {
        return getAbsoluteX();
    }

    public int getOffsetY() {
        return getAbsoluteY();
    }

    /** The button that stands for the whole widget: this one. */
    public KeyPanel getWidget() {
        return this;
    }

    public void update() {
        repaint();
    }

    public void keyPressed(int keyCode) {
        onKeyPress(keyCode);
    }

    public void keyReleased(int keyCode) {
        onKeyRelease(keyCode);
    }

    /** The fire key holds the button down. */
    public void onKeyPress(int keyCode) {
        if (Device.getInstance().getGameAction(keyCode) == 8) {
            setHeld(true);
        }
    }

    /** Releasing the fire key after pressing it activates the button. */
    public void onKeyRelease(int keyCode) {
        // Only a release that follows a press on this button counts, so a key pressed while
        // another widget had it does nothing here.
        if (Device.getInstance().getGameAction(keyCode) == 8 && held) {
            setHeld(false);
            onActivate();
            // Key activation has no point, so -1, -1 is sent.
            fireEvent(-1, -1);
        }
    }

    /** Called when the button is activated, before its listeners are told. */
    protected void onActivate() {
        repaint();
    }

    protected void onMouseEnter() {
        repaint();
    }

    protected void onMouseExit() {
        repaint();
    }

    public void pointerPressed(int x, int y) {
        // A press always starts inside, so later drags and the release compare against that.
        pointerInside = true;
        setHeld(true);
        onMouseEnter();
    }

    public void pointerDragged(int x, int y) {
        boolean inside = contains(x, y);
        // Enter and exit are reported only when the pointer crosses the edge, not on every move.
        if (inside != pointerInside) {
            pointerInside = inside;
            if (inside) {
                onMouseEnter();
            } else {
                onMouseExit();
            }
        }
    }

    /** A release over the button after a press on it activates it. */
    public void pointerReleased(int x, int y) {
        // Taken before setHeld clears it; a release outside the bounds only drops the pressed
        // look.
        boolean wasHeld = held;
        setHeld(false);
        if (pointerInside) {
            pointerInside = false;
            onMouseExit();
        }
        if (wasHeld && contains(x, y)) {
            onActivate();
            fireEvent(x, y);
        }
    }

    /**
     * Sends an event with this button as source and the point (or -1) to every listener.
     */
    public void fireEvent(int x, int y) {
        Event event = new Event(this, x, y);
        // Listeners run on a copy, so one may add or remove listeners during dispatch without
        // upsetting the loop; a listener that consumes the event stops the rest.
        Object[] copy = new Object[listeners.size()];
        listeners.copyInto(copy);
        for (int i = 0; i < copy.length && !event.isConsumed(); i++) {
            ((Listener2) copy[i]).onEvent(event);
        }
    }
}
