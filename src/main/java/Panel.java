import java.util.Vector;

/**
 * A component holding other components, placed by a layout (a border layout unless another is
 * set). Children are painted in their order, translated to the panel's position.
 */
public class Panel extends StatusEvent {
    private Layout layout;
    private final Vector children = new Vector();
    private boolean resizable = true;
    private boolean scrollableX;
    private boolean scrollableY;
    private boolean scrollVisible = true;

    public Panel() {
        this(new Gap());
    }

    public Panel(Layout layout) {
        this.layout = layout;
        // a container shows the focus of its controls, not its own
        getSelectedStyle().setBgColor(getUnselectedStyle().getBgColor());
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        // Marks the size dirty so that the preferred size is computed again with the new layout.
        setSizeDirty(true);
    }

    /** As setLayout. */
    public void add(Layout layout) {
        setLayout(layout);
    }

    /** As setLayout. */
    public void setGap(Layout layout) {
        setLayout(layout);
    }

    public void add(StatusEvent cmp) {
        addComponent(cmp);
    }

    public void add(Object constraints, StatusEvent cmp) {
        addComponent(constraints, cmp);
    }

    public void addComponent(StatusEvent cmp) {
        insertComponent(children.size(), null, cmp);
    }

    public void addComponent(Object constraints, StatusEvent cmp) {
        insertComponent(children.size(), constraints, cmp);
    }

    public void addComponent(int index, StatusEvent cmp) {
        insertComponent(index, null, cmp);
    }

    public void addComponentWithConstraint(Object constraints, StatusEvent cmp) {
        insertComponent(children.size(), constraints, cmp);
    }

    public void addComponentAt(int index, StatusEvent cmp) {
        insertComponent(index, null, cmp);
    }

    /** Adds a child at the index; a child of another panel is taken from it first. */
    void insertComponent(int index, Object constraints, StatusEvent cmp) {
        if (cmp == null) {
            return;
        }
        // Detaching from the old parent first keeps a component in only one child list. If it is
        // re-added to this same panel, later indexes shift by one.
        if (cmp.getParent() != null) {
            cmp.getParent().removeComponent(cmp);
        }
        cmp.setParent(this);
        // An index out of range appends at the end.
        if (index < 0 || index > children.size()) {
            index = children.size();
        }
        children.insertElementAt(cmp, index);
        if (constraints != null && layout != null) {
            layout.addLayoutComponent(constraints, cmp, this);
        }
        setSizeDirty(true);
        // Children added after the panel is initialized are initialized now; earlier ones are
        // initialized by the panel's own initComponent.
        if (isInitialized()) {
            cmp.initComponent();
        }
        repaint();
    }

    /** Puts next where current was, with the same constraint. */
    public void replace(StatusEvent current, StatusEvent next) {
        // The index and the constraint are read before removal, because removeLayoutComponent
        // drops the constraint.
        int index = children.indexOf(current);
        if (index < 0) {
            return;
        }
        Object constraints = layout == null ? null : layout.getConstraints(current);
        removeComponent(current);
        insertComponent(index, constraints, next);
        revalidate();
    }

    public void remove(StatusEvent cmp) {
        removeComponent(cmp);
    }

    public void removeComponent(StatusEvent cmp) {
        // A component that is not a child is left alone.
        if (!children.removeElement(cmp)) {
            return;
        }
        if (layout != null) {
            layout.removeLayoutComponent(cmp);
        }
        cmp.deinitComponent();
        Screen s = getScreen();
        if (s != null) {
            // The screen is told about the removal while the component still has this panel as its
            // parent.
            s.componentRemoved(cmp);
        }
        cmp.setParent(null);
        setSizeDirty(true);
        repaint();
    }

    public void removeAll() {
        while (!children.isEmpty()) {
            // Removing from the end avoids shifting the remaining elements.
            removeComponent((StatusEvent) children.lastElement());
        }
    }

    public void clear() {
        removeAll();
    }

    public StatusEvent getComponentAt(int index) {
        return (StatusEvent) children.elementAt(index);
    }

    /** The deepest visible component under the screen point, this panel when no child is. */
    public StatusEvent getComponentAt(int x, int y) {
        StatusEvent below = this;
        // Children are checked last to first, so the one painted on top wins.
        for (int i = children.size() - 1; i >= 0; i--) {
            StatusEvent c = (StatusEvent) children.elementAt(i);
            if (c.isVisible() && c.contains(x, y)) {
                StatusEvent hit = c instanceof Panel ? ((Panel) c).getComponentAt(x, y) : c;
                // a laid-over panel with nothing under the point (the terminal's) lets it through
                if (hit == c && c instanceof Panel && !c.isFocusable() && below == this) {
                    below = c;
                    continue;
                }
                return hit;
            }
        }
        return below;
    }

    public int getComponentCount() {
        return children.size();
    }

    public int getComponentIndex(StatusEvent cmp) {
        return children.indexOf(cmp);
    }

    /** Whether a change of the panel's content may change its preferred size. */
    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setHidden(boolean hidden) {
        setVisible(!hidden);
        repaint();
    }

    public boolean isHidden() {
        return !isVisible();
    }

    public boolean isScrollable() {
        return scrollableX || scrollableY;
    }

    public void setScrollable(boolean scrollable) {
        // This sets vertical scrolling only.
        this.scrollableY = scrollable;
    }

    public void setScrollableX(boolean scrollable) {
        this.scrollableX = scrollable;
    }

    public void setScrollableY(boolean scrollable) {
        this.scrollableY = scrollable;
    }

    public boolean isScrollableY() {
        return scrollableY;
    }

    public void setScrollVisible(boolean visible) {
        this.scrollVisible = visible;
    }

    /** Scrolls the content to the y position, kept inside the content height. */
    public void scrollTo(int distance) {
        // Example: preferred height 500 in a panel 200 high allows scroll positions 0 to 300.
        int max = Math.max(0, getPreferredHeight() - getHeight());
        setScrollY(Math.max(0, Math.min(distance, max)));
    }

    /** Scrolls so that the child (or a child of a child) is inside the visible part. */
    public void scrollComponentToVisible(StatusEvent cmp) {
        if (!scrollableY) {
            return;
        }
        // This is the child's top measured from the top of this panel's content, so it can be
        // compared with getScrollY().
        int top = cmp.getAbsoluteY() + cmp.getScrollY() - (getAbsoluteY() + getScrollY()) + getScrollY();
        int bottom = top + cmp.getHeight();
        if (top < getScrollY()) {
            scrollTo(top);
        } else if (bottom > getScrollY() + getHeight()) {
            scrollTo(bottom - getHeight());
        }
    }

    /** Lays out this panel and its children again and repaints. */
    public void revalidate() {
        setSizeDirty(true);
        layoutContainer();
        repaint();
    }

    /** Places the children with the layout, then lays out child panels. */
    public void layoutContainer() {
        if (layout != null) {
            layout.layoutContainer(this);
        }
        // Child panels are laid out after this layout has given them their bounds.
        for (int i = 0; i < children.size(); i++) {
            StatusEvent c = (StatusEvent) children.elementAt(i);
            if (c instanceof Panel) {
                ((Panel) c).layoutContainer();
            }
        }
        // Content that shrank could leave the scroll position past the end, so it is pulled back.
        if (scrollableY) {
            int max = Math.max(0, getPreferredHeight() - getHeight());
            if (getScrollY() > max) {
                setScrollY(max);
            }
        }
    }

    /** The preferred size comes from the layout. */
    protected Rect createView() {
        if (layout == null) {
            return super.createView();
        }
        return layout.getPreferredSize(this);
    }

    public Rect getPreferredSize() {
        // Always marks the size dirty, so every call asks the layout again.
        setSizeDirty(true);
        return super.getPreferredSize();
    }

    /** Moves the animation of the panel on; the base has none. */
    public boolean tick() {
        return animate();
    }

    /** The space between the children: the spacing of both styles. */
    public void setSpacing(int spacing) {
        getUnselectedStyle().setSpacing(spacing);
        getSelectedStyle().setSpacing(spacing);
        setSizeDirty(true);
    }

    /** Called when the panel is set up on a shown screen; the base does nothing. */
    protected void activate() {
    }

    /** Moves the focus to the first focusable child when the focus is not inside the panel. */
    public void refreshFocus() {
        Screen s = getScreen();
        if (s == null) {
            return;
        }
        StatusEvent f = s.getFocused();
        StatusEvent c = f;
        // Walks up from the focused component to see whether it lies inside this panel.
        while (c != null && c != this) {
            c = c.getParent();
        }
        // a view that takes no input (the terminal under its popup menu) gives the focus up
        if (c == null || f == null || !f.isFocusable() || !f.isInteractive()) {
            StatusEvent first = findFocusable(this);
            if (first != null) {
                s.setFocused(first);
            }
        }
        repaint();
    }

    /** The first focusable visible component of the tree, depth first. */
    static StatusEvent findFocusable(StatusEvent c) {
        if (!c.isVisible()) {
            return null;
        }
        // A Screen is never chosen as the focus, even when it is focusable.
        if (c.isFocusable() && c.isInteractive() && !(c instanceof Screen)) {
            return c;
        }
        if (c instanceof Panel) {
            Panel p = (Panel) c;
            for (int i = 0; i < p.getComponentCount(); i++) {
                StatusEvent r = findFocusable(p.getComponentAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Adds the focusable visible components of the tree to the vector, in order. */
    static void collectFocusable(StatusEvent c, Vector out) {
        if (!c.isVisible()) {
            return;
        }
        // Unlike findFocusable, this does not require isInteractive().
        if (c.isFocusable() && !(c instanceof Screen)) {
            out.addElement(c);
        }
        if (c instanceof Panel) {
            Panel p = (Panel) c;
            for (int i = 0; i < p.getComponentCount(); i++) {
                collectFocusable(p.getComponentAt(i), out);
            }
        }
    }

    /** The screen the panel is on. */
    public Screen getCurrentScreen() {
        return getScreen();
    }

    /** The style the panel's background and border are drawn with. */
    public EventData getDecoration() {
        return getStyle();
    }

    /** Called when the screen of the panel is shown and hidden; the base does nothing. */
    protected void onShow() {
    }

    protected void onHide() {
    }

    void initComponent() {
        boolean was = isInitialized();
        super.initComponent();
        // activate() and onShow() run only on the first initialization; the children are
        // initialized between them, so onShow sees them ready.
        if (!was) {
            activate();
        }
        for (int i = 0; i < children.size(); i++) {
            ((StatusEvent) children.elementAt(i)).initComponent();
        }
        if (!was) {
            onShow();
        }
    }

    void deinitComponent() {
        // onHide() runs before the children are deinitialized, mirroring initComponent.
        if (isInitialized()) {
            onHide();
        }
        for (int i = 0; i < children.size(); i++) {
            ((StatusEvent) children.elementAt(i)).deinitComponent();
        }
        super.deinitComponent();
    }

    /** Paints the children that meet the clip, translated to this panel's position. */
    public void paint(Canvas g) {
        // The clip below is then in the panel's coordinates; the translate back at the end must
        // stay paired with this one.
        g.translate(getX(), getY());
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for (int i = 0; i < children.size(); i++) {
            StatusEvent c = (StatusEvent) children.elementAt(i);
            // Children lying wholly outside the clip are not painted.
            if (c.isVisible() && Box.rectsIntersect(cx, cy, cw, ch, c.getX(), c.getY(), c.getWidth(), c.getHeight())) {
                c.paintComponent(g, false);
            }
        }
        g.translate(-getX(), -getY());
    }
}
