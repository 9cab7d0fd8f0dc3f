/**
 * Places the children of a panel in one line: side by side along the x axis (1), each at its
 * preferred width and the full height, or stacked along the y axis (2), each at its preferred
 * height and the full width.
 */
public class BorderLayout extends Layout {

    /**
     * Axis values the constructor accepts; layoutContainer treats any value other than X_AXIS as
     * the stacking along y.
     */
    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;

    private final int axis;

    public BorderLayout(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return axis;
    }

    /**
     * Padding and margin indices follow how they are applied here: 0 and 2 shrink the height and 1
     * and 3 shrink the width, with 1 giving the starting x and 0 the starting y.
     */
    public void layoutContainer(Panel parent) {
        EventData s = parent.getStyle();
        int x = s.getPadding(1);
        int y = s.getPadding(0);
        int width = parent.getWidth() - s.getPadding(1) - s.getPadding(3);
        int height = parent.getHeight() - s.getPadding(0) - s.getPadding(2);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            EventData m = c.getStyle();
            // Example along x: padding 2 on every side, parent 100 by 40, child preferred width 30
            // and margins 1 gives x 3, y 3, width 30, height 36 - 2 = 34, and the next child
            // starts from x 34. Children are never shrunk along the axis, so a long row can run
            // past the parent's width.
            if (axis == X_AXIS) {
                x += m.getMargin(1);
                c.setX(x);
                c.setY(y + m.getMargin(0));
                c.setWidth(c.getPreferredWidth());
                c.setHeight(Math.max(0, height - m.getMargin(0) - m.getMargin(2)));
                x += c.getWidth() + m.getMargin(3);
            } else {
                y += m.getMargin(0);
                c.setX(x + m.getMargin(1));
                c.setY(y);
                c.setWidth(Math.max(0, width - m.getMargin(1) - m.getMargin(3)));
                c.setHeight(c.getPreferredHeight());
                y += c.getHeight() + m.getMargin(2);
            }
        }
    }

    /**
     * Sums the margin-inclusive sizes along the axis and takes their maximum across it, then adds
     * the parent's own padding, matching the space layoutContainer uses.
     */
    public Rect getPreferredSize(Panel parent) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            int cw = c.getPreferredWidth() + Gap.margins(c, true);
            int ch = c.getPreferredHeight() + Gap.margins(c, false);
            if (axis == X_AXIS) {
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
