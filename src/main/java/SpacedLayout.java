/**
 * A flow of children with a fixed spacing between them: rows left to right at the preferred
 * sizes, a new row where the next child does not fit.
 */
public class SpacedLayout extends Layout {
    private int spacing;

    public SpacedLayout(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * The padding indices are used as 0 top, 1 left, 2 bottom and 3 right, here and in
     * getPreferredSize.
     */
    public void layoutContainer(Panel parent) {
        EventData s = parent.getStyle();
        int left = s.getPadding(1);
        int right = parent.getWidth() - s.getPadding(3);
        int x = left;
        int y = s.getPadding(0);
        int rowHeight = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            int w = c.getPreferredWidth();
            int h = c.getPreferredHeight();
            // The x > left test keeps a child that is wider than the row where the row starts, so
            // each row holds at least one child. Example: with left 0, right 100 and spacing 4,
            // children 60 and 50 wide go to x 0, then x 64, and 64 + 50 > 100 wraps the second
            // child to the next row.
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // Margins only shift the position; width and height stay the preferred size without
            // margins.
            c.setX(x + c.getStyle().getMargin(1));
            c.setY(y + c.getStyle().getMargin(0));
            c.setWidth(w);
            c.setHeight(h);
            x += w + Gap.margins(c, true) + spacing;
            rowHeight = Math.max(rowHeight, h + Gap.margins(c, false));
        }
    }

    /**
     * The preferred size puts all children in one row plus padding, so wrapping happens only when
     * the parent is given less width.
     */
    public Rect getPreferredSize(Panel parent) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            StatusEvent c = parent.getComponentAt(i);
            if (i > 0) {
                w += spacing;
            }
            w += c.getPreferredWidth() + Gap.margins(c, true);
            h = Math.max(h, c.getPreferredHeight() + Gap.margins(c, false));
        }
        EventData s = parent.getStyle();
        return new Rect(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }
}
