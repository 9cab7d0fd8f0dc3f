/**
 * Places the children of a panel one after another along an axis (1: horizontal, 2: vertical),
 * each at its preferred size.
 */
public class StackLayout extends Layout {

    /**
     * Any value other than 1 stacks vertically, since both methods test only for 1.
     */
    private final int axis;

    public StackLayout(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return this.axis;
    }

    public void layoutContainer(Panel parent) {
        EventData s = parent.getStyle();
        // The cursor starts inside the padding: index 1 gives the first x and index 0 the first y.
        // Children are not shrunk to fit the panel.
        int x = s.getPadding(1);
        int y = s.getPadding(0);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            EventData m = c.getStyle();
            // Margin indices 1 and 0 shift only the child; the cursor advances by the child's size
            // plus Gap.margins.
            c.setX(x + m.getMargin(1));
            c.setY(y + m.getMargin(0));
            c.setWidth(c.getPreferredWidth());
            c.setHeight(c.getPreferredHeight());
            if (axis == 1) {
                x += c.getWidth() + Gap.margins(c, true);
            } else {
                y += c.getHeight() + Gap.margins(c, false);
            }
        }
    }

    /**
     * With axis 1 and children 30 and 40 wide with no margins, width is 70 plus padding indices 1
     * and 3, and height is the tallest child plus indices 0 and 2. An empty panel gives just its
     * padding.
     */
    public Rect getPreferredSize(Panel parent) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            int cw = c.getPreferredWidth() + Gap.margins(c, true);
            int ch = c.getPreferredHeight() + Gap.margins(c, false);
            if (axis == 1) {
                w += cw;
                h = Math.max(h, ch);
            } else {
                w = Math.max(w, cw);
                h += ch;
            }
        }
        EventData s = parent.getStyle();
        return new Rect(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }
}
