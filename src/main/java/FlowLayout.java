/**
 * Places children in rows, left to right at their preferred sizes, wrapping when a row is full.
 * The orientation aligns each row (1 left, 4 centre, 3 right); the vertical alignment places the
 * children in their row (0 top, 4 centre, 2 bottom).
 */
public class FlowLayout extends Layout {
    private int orientation;
    private int valign;

    public FlowLayout(int orientation, int valign) {
        this.orientation = orientation;
        this.valign = valign;
    }

    /**
     * Works row by row: the inner loop takes children from start while their widths plus margins
     * fit the content width, the loop after it places that run, and y then moves down by the
     * tallest child of the row. Padding 1 and 3 are the left and right insets, and padding 0 is
     * the top.
     */
    public void layoutContainer(Panel parent) {
        EventData s = parent.getStyle();
        int left = s.getPadding(1);
        int width = parent.getWidth() - left - s.getPadding(3);
        int y = s.getPadding(0);
        int count = parent.getComponentCount();
        int start = 0;
        while (start < count) {
            int rowWidth = 0;
            int rowHeight = 0;
            int end = start;
            while (end < count) {
                StatusEvent c = parent.getComponentAt(end);
                int w = c.getPreferredWidth() + Gap.margins(c, true);
                // The end > start test lets the first child of a row in even when it is wider than
                // the content width, so each row takes at least one child and the outer loop
                // always moves on.
                if (end > start && rowWidth + w > width) {
                    break;
                }
                rowWidth += w;
                rowHeight = Math.max(rowHeight, c.getPreferredHeight() + Gap.margins(c, false));
                end++;
            }
            int x = left;
            // Example: a content width of 100 and a row 60 wide gives x += 20 when centred and 40
            // when right-aligned; Math.max keeps an overwide row at the left edge.
            if (orientation == 4) {
                x += Math.max(0, (width - rowWidth) / 2);
            } else if (orientation == 3) {
                x += Math.max(0, width - rowWidth);
            }
            for (int i = start; i < end; i++) {
                StatusEvent c = parent.getComponentAt(i);
                EventData m = c.getStyle();
                int h = c.getPreferredHeight();
                // free is the room the row leaves below this child: with rowHeight 30, h 20 and
                // vertical margins 4 it is 6, giving dy 3 when centred or 6 at the bottom.
                int free = rowHeight - h - Gap.margins(c, false);
                int dy = valign == 4 ? free / 2 : valign == 2 ? free : 0;
                c.setX(x + m.getMargin(1));
                c.setY(y + m.getMargin(0) + dy);
                // The width is cut to the content width, but x below still moves by the full
                // preferred width, the same width the row was measured with.
                c.setWidth(Math.min(c.getPreferredWidth(), width));
                c.setHeight(h);
                x += c.getPreferredWidth() + Gap.margins(c, true);
            }
            y += rowHeight;
            start = end;
        }
    }

    /** One row of all children; once the panel has a width, the rows it wraps into. */
    public Rect getPreferredSize(Panel parent) {
        EventData s = parent.getStyle();
        int width = parent.getWidth() - s.getPadding(1) - s.getPadding(3);
        int w = 0;
        int h = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            int cw = c.getPreferredWidth() + Gap.margins(c, true);
            // While the panel has no width yet, nothing wraps and the answer is one row. h
            // collects the finished rows, and the last row's height is added in the return.
            if (parent.getWidth() > 0 && rowWidth > 0 && rowWidth + cw > width) {
                h += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += cw;
            rowHeight = Math.max(rowHeight, c.getPreferredHeight() + Gap.margins(c, false));
            w = Math.max(w, rowWidth);
        }
        return new Rect(w + s.getPadding(1) + s.getPadding(3), h + rowHeight + s.getPadding(0) + s.getPadding(2));
    }
}
