/**
 * Places the children of a panel one after another along an axis (1: horizontal, 2: vertical),
 * each at its preferred size.
 */
public class StackLayout extends Layout {

    private final int axis;

    public StackLayout(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return this.axis;
    }

    public void layoutContainer(Panel parent) {
        throw new RuntimeException("GAP: StackLayout.layoutContainer");
    }

    public Rect getPreferredSize(Panel parent) {
        throw new RuntimeException("GAP: StackLayout.getPreferredSize");
    }
}
