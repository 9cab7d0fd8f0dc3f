/**
 * The base of every widget of the toolkit (also called Component by some callers): position,
 * size, styles, focus and painting. The position is relative to the parent panel; a panel paints
 * its children translated to its own position.
 */
public class StatusEvent {

    private int x;
    private int y;
    private int width;
    private int height;
    private int scrollX;
    private int scrollY;
    private Panel parent;
    private EventData unselectedStyle;
    private EventData selectedStyle;
    private String styleClass;
    private String name;
    private Rect preferredSize;
    private boolean fixedPreferredSize;
    private boolean sizeDirty = true;
    private boolean rtl;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean focusable;
    private boolean focused;
    private boolean initialized;
    private boolean interactive = true;
    private boolean dirty;
    private StatusEvent nextFocusUp;
    private StatusEvent nextFocusDown;
    private StatusEvent nextFocusLeft;
    private StatusEvent nextFocusRight;

    public StatusEvent() {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Goes through setLeft so that subclasses watching moves see every change. */
    public void setX(int x) {
        setLeft(x);
    }

    public void setY(int y) {
        setTop(y);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        // Routed through setZoomLevel so that a subclass overriding it sees every height change.
        // setWidth has no such route.
        setZoomLevel(height);
    }

    public int getLeft() {
        return x;
    }

    public int getTop() {
        return y;
    }

    public void setLeft(int left) {
        this.x = left;
    }

    public void setTop(int top) {
        this.y = top;
    }

    /** Position and size at once. */
    public void setBounds(Rect bounds) {
        setLeft(bounds.getLeft());
        setTop(bounds.getTop());
        setWidth(bounds.getWidth());
        setHeight(bounds.getHeight());
    }

    public void setSize(Rect size) {
        // Routed through setViewport for the same reason. Width and height are both replaced and
        // the position is kept.
        setViewport(size);
    }

    public Rect getBounds() {
        return new Rect(x, y, width, height);
    }

    /** The x position on the screen, scrolling of the parents taken into account. */
    public int getAbsoluteX() {
        // The component's own scroll is subtracted too, so this is where its scrolled content
        // starts. Example: x 10, scrollX 5, parent at 100 gives 105.
        int ax = getX() - getScrollX();
        if (parent != null) {
            ax += parent.getAbsoluteX();
        }
        return ax;
    }

    public int getAbsoluteY() {
        int ay = getY() - getScrollY();
        if (parent != null) {
            ay += parent.getAbsoluteY();
        }
        return ay;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollX(int x) {
        this.scrollX = x;
        repaint();
    }

    public void setScrollY(int y) {
        this.scrollY = y;
        repaint();
    }

    public Panel getParent() {
        return parent;
    }

    void setParent(Panel parent) {
        this.parent = parent;
    }

    /** The screen this component is on, or null while it is on none. */
    public Screen getScreen() {
        StatusEvent c = this;
        // The component itself counts, so a Screen returns itself.
        while (c != null) {
            if (c instanceof Screen) {
                return (Screen) c;
            }
            c = c.parent;
        }
        return null;
    }

    /** The size the component asks for: a fixed size, or the computed one, padding included. */
    public Rect getPreferredSize() {
        // A fixed size is never recomputed. A computed one is recomputed only after sizeDirty is
        // set, or on first use.
        if (!fixedPreferredSize && (sizeDirty || preferredSize == null)) {
            Rect r = createView();
            // A null from createView is cached as 0 by 0.
            preferredSize = r == null ? new Rect(0, 0) : r;
            sizeDirty = false;
        }
        return preferredSize;
    }

    public void setPreferredSize(Rect size) {
        // Null drops the fixed size, so the next read computes it.
        if (size == null) {
            fixedPreferredSize = false;
            sizeDirty = true;
            return;
        }
        // The size is copied, so later changes to the caller's Rect do not affect it.
        preferredSize = new Rect(size.getWidth(), size.getHeight());
        fixedPreferredSize = true;
    }

    public int getPreferredWidth() {
        return getPreferredSize().getWidth();
    }

    public int getPreferredHeight() {
        return getPreferredSize().getHeight();
    }

    public void setPreferredWidth(int w) {
        // This fixes both dimensions: the height is read first, computed if needed, and then
        // frozen.
        setPreferredSize(new Rect(w, getPreferredHeight()));
    }

    public void setPreferredHeight(int h) {
        setPreferredSize(new Rect(getPreferredWidth(), h));
    }

    /** The width inside the padding. */
    public int getAvailableWidth() {
        EventData s = getStyle();
        // Uses the same padding sides as createView. The result is negative when the padding is
        // wider than the component.
        return getWidth() - s.getPadding(isRTL(), 1) - s.getPadding(isRTL(), 3);
    }

    /** The background of the selected style: a focused control or a selected row is drawn on it. */
    static final int FOCUS_COLOR = 102120;

    /** The style for the current state: the selected one while focused. */
    public EventData getStyle() {
        return focused ? getSelectedStyle() : getUnselectedStyle();
    }

    public EventData getSelectedStyle() {
        // Created on first use with FOCUS_COLOR as its background. The unselected style starts
        // from a plain EventData.
        if (selectedStyle == null) {
            selectedStyle = new EventData();
            selectedStyle.setBgColor(FOCUS_COLOR);
        }
        return selectedStyle;
    }

    public EventData getUnselectedStyle() {
        if (unselectedStyle == null) {
            unselectedStyle = new EventData();
        }
        return unselectedStyle;
    }

    public EventData getFocusedStyle() {
        return getSelectedStyle();
    }

    public EventData getNormalStyle() {
        return getUnselectedStyle();
    }

    public EventData getCurrentStyle() {
        return getStyle();
    }

    /** The style whose background is painted; the current one. */
    public EventData getBackgroundColor() {
        return getStyle();
    }

    public void setSelectedStyle(EventData style) {
        this.selectedStyle = style;
        // The style's padding feeds createView, so the cached preferred size is dropped. A null
        // style is replaced by a new default on the next read.
        sizeDirty = true;
    }

    public void setUnselectedStyle(EventData style) {
        this.unselectedStyle = style;
        sizeDirty = true;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setUIID(String id) {
        setStyleClass(id);
    }

    public String getUIID() {
        return getStyleClass();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The horizontal alignment of the content, kept in both styles. */
    public void setAlignment(int alignment) {
        // Both styles are written, and so created if missing, so the alignment holds across focus
        // changes.
        getUnselectedStyle().setAlignment(alignment);
        getSelectedStyle().setAlignment(alignment);
        repaint();
    }

    /** True while the component has the focus of a shown screen. */
    public boolean isActive() {
        Screen s = getScreen();
        // Visibility is not checked here, unlike in isShowing.
        return focused && s != null && s.isShowing();
    }

    public boolean isRTL() {
        return rtl;
    }

    public void setRTL(boolean rtl) {
        this.rtl = rtl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFocusable() {
        // A disabled or hidden component never takes the focus, whatever was set.
        return focusable && enabled && visible;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean hasFocus() {
        return focused;
    }

    /** Marks the focus state only; Screen.setFocused moves the focus. */
    public void setFocused(boolean focused) {
        // Nothing is marked dirty, so a preferred size cached under one style stays in use under
        // the other.
        this.focused = focused;
    }

    public void requestFocus() {
        Screen s = getScreen();
        // Without a screen the request is dropped.
        if (s != null) {
            s.setFocused(this);
        }
    }

    /** True while the component is on no screen (a list cell, for example). */
    public boolean isDetached() {
        return getScreen() == null;
    }

    /** True once the component was set up on a shown screen. */
    public boolean isInitialized() {
        return initialized;
    }

    /** Sets the component up for its screen and calls the hooks (once). */
    void initComponent() {
        // Guarded so the hooks run once per setup. onAdded runs before the listeners are
        // registered.
        if (!initialized) {
            initialized = true;
            onAdded();
            registerListeners();
        }
    }

    /** Undoes initComponent when the component leaves its screen. */
    void deinitComponent() {
        // This is the reverse order of initComponent: listeners go first, then onReset.
        if (initialized) {
            initialized = false;
            unregisterListeners();
            onReset();
        }
    }

    /** The preferred size is computed again on its next use. */
    public void setSizeDirty(boolean dirty) {
        this.sizeDirty = dirty;
    }

    /** Asks for a repaint of the whole component at the next paint. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Clearing the flag asks for no repaint.
        if (dirty) {
            repaint();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The size changed: the screen lays out again. */
    public void refresh() {
        setSizeDirty(true);
        Screen s = getScreen();
        // Off a screen only the size mark is set, and the layout waits for a later revalidate.
        if (s != null) {
            s.revalidate();
        }
        repaint();
    }

    public void refreshLayout() {
        refresh();
    }

    public void repaint() {
        Screen s = getScreen();
        // Nothing happens while the screen is hidden or missing. The request covers the whole
        // display.
        if (s != null && s.isShowing()) {
            Device.getInstance().requestRedraw();
        }
    }

    public void repaint(int x, int y, int w, int h) {
        // The region is ignored and a full repaint is asked for.
        repaint();
    }

    /** True when the screen point lies inside this component. */
    public boolean contains(int x, int y) {
        // The own scroll is added back, giving the box itself: 110 in the example above. The right
        // and bottom edges are outside.
        int ax = getAbsoluteX() + getScrollX();
        int ay = getAbsoluteY() + getScrollY();
        return x >= ax && y >= ay && x < ax + getWidth() && y < ay + getHeight();
    }

    /** Paints the content; the base paints nothing. */
    public void paint(Graphics g) {
    }

    /** Paints the content; subclasses painting on Graphics are reached from here. */
    public void paint(Canvas g) {
        paint((Graphics) g);
    }

    /** As a timed task the component draws itself. */
    public void draw(Canvas canvas) {
        paintComponent(canvas);
    }

    public void paintComponent(Canvas g) {
        paintComponent(g, true);
    }

    /**
     * Paints background, content and border clipped to the bounds, in the coordinates of the
     * parent's content.
     */
    public void paintComponent(Canvas g, boolean background) {
        // Invisible or empty components return before the dirty flag is cleared.
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        // The caller's clip is saved and set back at the end, so each sibling is clipped to its
        // own bounds only.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(getX(), getY(), getWidth(), getHeight());
        // The dirty flag below is cleared even when the clip leaves nothing to paint.
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            if (background) {
                paintBackgrounds(g);
            }
            paintBackground(g);
            int sx = getScrollX();
            int sy = getScrollY();
            // Only the content moves with the scroll. Background and border stay on the bounds.
            g.translate(-sx, -sy);
            paint(g);
            g.translate(sx, sy);
            // The border comes last so the content cannot cover it.
            paintBorder(g);
        }
        g.setClip(cx, cy, cw, ch);
        dirty = false;
    }

    /** Paints the backgrounds of the parents behind this component where they show through. */
    public void paintBackgrounds(Canvas g) {
        // An opaque own style hides everything behind it, so nothing is painted.
        if (parent == null || getStyle().getTransparency() == 255) {
            return;
        }
        int tx = getAbsoluteX() - getX();
        int ty = getAbsoluteY() - getY();
        g.translate(-tx, -ty);
        Panel p = parent;
        // At most 16 ancestors are collected.
        Panel[] chain = new Panel[16];
        int n = 0;
        while (p != null && n < chain.length) {
            chain[n++] = p;
            // The first opaque ancestor is kept and ends the chain, since nothing behind it can
            // show.
            if (p.getStyle().getTransparency() == 255) {
                break;
            }
            p = p.getParent();
        }
        // Outermost first, so nearer backgrounds are painted over farther ones.
        for (int i = n - 1; i >= 0; i--) {
            Panel q = chain[i];
            int qx = q.getAbsoluteX() + q.getScrollX() - q.getX();
            int qy = q.getAbsoluteY() + q.getScrollY() - q.getY();
            // The translation is undone right after, so each ancestor starts from the same origin.
            g.translate(qx, qy);
            q.paintBackground(g);
            g.translate(-qx, -qy);
        }
        // Undoes the starting translation, leaving the canvas as it came.
        g.translate(tx, ty);
    }

    /** The background color, the background painter and the border background. */
    void paintBackground(Canvas g) {
        EventData s = getStyle();
        Border border = s.getBorder();
        // A background-painting border replaces both the color fill and the painter.
        if (border != null && border.isBackgroundPainter()) {
            border.paintBorderBackground(g, this);
            return;
        }
        // Transparency is the fill's alpha: 0 skips the fill and 255 is opaque. The canvas alpha
        // is set back afterwards.
        if (s.getTransparency() != 0) {
            int alpha = g.getAlpha();
            g.setAlpha(s.getTransparency());
            g.setColor(s.getBgColor());
            g.fillRect(getX(), getY(), getWidth(), getHeight());
            g.setAlpha(alpha);
        }
        Layouter painter = s.getLayouter();
        if (painter != null) {
            painter.layout(g, new Box(getX(), getY(), getWidth(), getHeight()));
        }
    }

    void paintBorder(Canvas g) {
        Border border = getStyle().getBorder();
        // A border that painted the background is not painted again here.
        if (border != null && !border.isBackgroundPainter()) {
            border.paint(g, this);
        }
    }

    /** Moves an animation on; true when the component must be painted again. */
    public boolean animate() {
        return false;
    }

    /** A coordinate pair from a dispatcher; the base ignores it. */
    public void onMove(int x, int y) {
    }

    // ---- Input. The screen calls keyPressed/keyReleased/pointer*; the base hands each on to the
    // on* hook of the same event, so a subclass may override either name.

    public void keyPressed(int keyCode) {
        onKeyDown(keyCode);
    }

    public void keyReleased(int keyCode) {
        onKeyUp(keyCode);
    }

    public void keyRepeated(int keyCode) {
        // A repeat goes through onKeyTyped, which by default is a press and a release, so
        // overriding keyPressed also sees repeats.
        onKeyTyped(keyCode);
    }

    protected void keyLongPressed(int keyCode) {
        onKeyLongPress(keyCode);
    }

    public void pointerPressed(int x, int y) {
        onPress(x, y);
    }

    public void pointerReleased(int x, int y) {
        onRelease(x, y);
    }

    public void pointerDragged(int x, int y) {
        onDrag(x, y);
    }

    protected void pointerLongPressed(int x, int y) {
        onHold(x, y);
    }

    /** Hooks called when the component is set up for a shown screen, its icon set, or reset. */
    void onAdded() {
    }

    void onIconAttached() {
    }

    void onReset() {
    }

    protected String describe() {
        return getClass().getName() + "[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height
                + ", name=" + name + "]";
    }

    public String toString() {
        return describe();
    }

    /** The size the content needs: the padding in the base. */
    protected Rect createView() {
        EventData s = getStyle();
        // Width comes from padding sides 1 and 3, height from 0 and 2.
        return new Rect(s.getPadding(rtl, 1) + s.getPadding(rtl, 3), s.getPadding(rtl, 0) + s.getPadding(rtl, 2));
    }

    /** Called when the component is set up on a screen; containers put their listeners on it. */
    protected void registerListeners() {
    }

    protected void unregisterListeners() {
    }

    public void setNextFocusUp(StatusEvent cmp) {
        nextFocusUp = cmp;
    }

    public void setNextFocusDown(StatusEvent cmp) {
        nextFocusDown = cmp;
    }

    public void setNextFocusLeft(StatusEvent cmp) {
        nextFocusLeft = cmp;
    }

    public void setNextFocusRight(StatusEvent cmp) {
        nextFocusRight = cmp;
    }

    /** The component the focus goes to for a direction (1 up, 6 down, 2 left, 5 right), or null. */
    StatusEvent getNextFocus(int gameAction) {
        // Any other code returns null, as does a direction that was never set.
        switch (gameAction) {
            case 1:
                return nextFocusUp;
            case 6:
                return nextFocusDown;
            case 2:
                return nextFocusLeft;
            case 5:
                return nextFocusRight;
        }
        return null;
    }

    public void onPress(int x, int y) {
    }

    public void onDrag(int x, int y) {
    }

    public void onRelease(int x, int y) {
    }

    protected void onHold(int x, int y) {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    /** A repeated key acts as a new press and release. */
    public void onKeyTyped(int keyCode) {
        keyPressed(keyCode);
        keyReleased(keyCode);
    }

    protected void onKeyLongPress(int keyCode) {
    }

    /** Multi-touch forms: the first point acts as the pointer. */
    public void onTouchDown(int[] xs, int[] ys) {
        // Only index 0 is read. Empty arrays throw ArrayIndexOutOfBoundsException.
        pointerPressed(xs[0], ys[0]);
    }

    public void onTouchMove(int[] xs, int[] ys) {
        pointerDragged(xs[0], ys[0]);
    }

    public void onTouchUp(int[] xs, int[] ys) {
        pointerReleased(xs[0], ys[0]);
    }

    public void onTouchCancel(int[] xs, int[] ys) {
        // A cancel is handed on as a drag, so no release follows it here.
        pointerDragged(xs[0], ys[0]);
    }

    public void onTouchEnd(int[] xs, int[] ys) {
        pointerReleased(xs[0], ys[0]);
    }

    /** Ends a batch of changes: the component is painted again. */
    public void finishUpdate() {
        repaint();
    }

    /** setHeight under the name some components override it by (the terminal view). */
    public void setZoomLevel(int height) {
        this.height = height;
    }

    /** setSize under the name some components override it by (the terminal view). */
    public void setViewport(Rect size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    /** Whether the component takes key and pointer input. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** True while the component is on the screen that is shown. */
    public boolean isShowing() {
        Screen s = getScreen();
        if (s == null || !s.isShowing()) {
            return false;
        }
        StatusEvent c = this;
        while (c != null) {
            // Any hidden ancestor, the screen included, hides the component.
            if (!c.visible) {
                return false;
            }
            c = c.parent;
        }
        return true;
    }
}
