/**
 * Places children in rows, left to right, wrapping when a row is full.
 */
public class FlowLayout extends Layout {
    private int orientation;
    private int valign;

    public FlowLayout(int orientation, int valign) {
        this.orientation = orientation;
        this.valign = valign;
    }

    public void layoutContainer(Panel parent) {
        throw new RuntimeException("GAP: FlowLayout.layoutContainer");
    }

    public Rect getPreferredSize(Panel parent) {
        throw new RuntimeException("GAP: FlowLayout.getPreferredSize");
    }
}
