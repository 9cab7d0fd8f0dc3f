/**
 * Places the children of a panel and computes the panel's preferred size.
 */
public abstract class Layout {

    public Layout() {
    }

    /** Gives every child of the panel its position and size. */
    public abstract void layoutContainer(Panel parent);

    /** The size the panel needs for its children, padding included. */
    public abstract Rect getPreferredSize(Panel parent);

    /** Called when a child is added with a constraint; layouts without constraints ignore it. */
    public void addLayoutComponent(Object constraints, StatusEvent comp, Panel parent) {
    }

    /**
     * Tells the layout of a component that is not a child of its panel; a layout places only the
     * children of the panel it serves, so it keeps nothing.
     */
    public void add(StatusEvent comp) {
    }

    /** Called when a child is removed; layouts without constraints ignore it. */
    public void removeLayoutComponent(StatusEvent comp) {
    }

    /** The constraint a child was added with; layouts without constraints keep none. */
    public Object getConstraints(StatusEvent comp) {
        // Null stands for no constraint, also for a component the layout never saw.
        return null;
    }

    /** True when a layout places children on top of each other. */
    public boolean isExclusive() {
        return false;
    }
}
