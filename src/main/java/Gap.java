/**
 * The border layout: children placed under the constraints "North", "South", "East", "West" and
 * "Center".
 */
public class Gap extends Layout {
    private StatusEvent north;
    private StatusEvent south;
    private StatusEvent east;
    private StatusEvent west;
    private StatusEvent center;
    private Panel container;

    public Gap() {
    }

    public void layoutContainer(Panel target) {
        throw new RuntimeException("GAP: Gap.layoutContainer");
    }

    public Rect getPreferredSize(Panel parent) {
        throw new RuntimeException("GAP: Gap.getPreferredSize");
    }

    public void addLayoutComponent(Object constraints, StatusEvent comp, Panel parent) {
        throw new RuntimeException("GAP: Gap.addLayoutComponent");
    }

    public void removeLayoutComponent(StatusEvent comp) {
        throw new RuntimeException("GAP: Gap.removeLayoutComponent");
    }

    public Object getConstraints(StatusEvent comp) {
        throw new RuntimeException("GAP: Gap.getConstraints");
    }

    /** The panel last laid out by this layout. */
    public Panel getContainer() {
        throw new RuntimeException("GAP: Gap.getContainer");
    }
}
