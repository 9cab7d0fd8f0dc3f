/**
 * Places the children of a panel in one line: side by side along the x axis (1) or stacked
 * along the y axis (2).
 */
public class BorderLayout extends Layout {

    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;

    private final int axis;

    public BorderLayout(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return axis;
    }

    public void layoutContainer(Panel parent) {
        throw new RuntimeException("GAP: BorderLayout.layoutContainer");
    }

    public Rect getPreferredSize(Panel parent) {
        throw new RuntimeException("GAP: BorderLayout.getPreferredSize");
    }
}
