/**
 * Lays the components of a DataTable out in rows and columns, filled row by row: each column as
 * wide as its widest cell, each row as high as its highest, extra width shared by the columns.
 */
public class TableGridLayout extends Layout {

    private final int rows;
    private final int columns;
    /**
     * Remembered by layoutContainer, so getCellComponent answers for the panel that was laid out
     * last and returns null before any layout.
     */
    private Panel parent;

    public TableGridLayout(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    /** The component in the cell of the panel last laid out, or null for an empty cell. */
    public StatusEvent getCellComponent(int row, int column) {
        // Cells are numbered row by row: with 3 columns, row 1 column 2 is index 5. The column
        // check keeps a column past the end from wrapping into the next row.
        int index = row * columns + column;
        if (parent == null || column >= columns || index >= parent.getComponentCount()) {
            return null;
        }
        return parent.getComponentAt(index);
    }

    private int rowCount(Panel p) {
        // Rounds up, but never goes below the configured rows: 7 components in 3 columns need 3
        // rows.
        return Math.max(rows, (p.getComponentCount() + columns - 1) / columns);
    }

    private int[] columnWidths(Panel p) {
        int[] w = new int[columns];
        for (int i = 0; i < p.getComponentCount(); i++) {
            StatusEvent c = p.getComponentAt(i);
            // Each column width includes the horizontal margins of its widest cell.
            w[i % columns] = Math.max(w[i % columns], c.getPreferredWidth() + Gap.margins(c, true));
        }
        return w;
    }

    private int[] rowHeights(Panel p) {
        // Sized by rowCount, so configured rows that have no components keep height 0.
        int[] h = new int[rowCount(p)];
        for (int i = 0; i < p.getComponentCount(); i++) {
            StatusEvent c = p.getComponentAt(i);
            h[i / columns] = Math.max(h[i / columns], c.getPreferredHeight() + Gap.margins(c, false));
        }
        return h;
    }

    public void layoutContainer(Panel parent) {
        this.parent = parent;
        EventData s = parent.getStyle();
        int[] w = columnWidths(parent);
        int[] h = rowHeights(parent);
        int total = 0;
        for (int i = 0; i < columns; i++) {
            total += w[i];
        }
        // Free width inside the left and right padding. With a width of 300, padding 10 on each
        // side and columns totalling 200, extra is 80, so each of 2 columns gains 40. With 3
        // columns each gains 26, leaving 2 pixels unused. When extra is negative the columns keep
        // their preferred widths.
        int extra = parent.getWidth() - s.getPadding(1) - s.getPadding(3) - total;
        if (extra > 0) {
            for (int i = 0; i < columns; i++) {
                w[i] += extra / columns;
            }
        }
        int y = s.getPadding(0);
        for (int r = 0; r < h.length; r++) {
            int x = s.getPadding(1);
            for (int col = 0; col < columns; col++) {
                int index = r * columns + col;
                if (index < parent.getComponentCount()) {
                    StatusEvent c = parent.getComponentAt(index);
                    EventData m = c.getStyle();
                    // The component sits inside its margins, so its size is the cell size minus
                    // those margins.
                    c.setX(x + m.getMargin(1));
                    c.setY(y + m.getMargin(0));
                    c.setWidth(w[col] - Gap.margins(c, true));
                    c.setHeight(h[r] - Gap.margins(c, false));
                }
                // Advances for empty cells too, so the cells of a short last row stay under their
                // columns.
                x += w[col];
            }
            y += h[r];
        }
    }

    /**
     * Sums the preferred column widths and row heights without sharing extra width, then adds the
     * padding on all four sides. Unlike layoutContainer, it does not record the panel.
     */
    public Rect getPreferredSize(Panel parent) {
        int[] w = columnWidths(parent);
        int[] h = rowHeights(parent);
        int width = 0;
        int height = 0;
        for (int i = 0; i < w.length; i++) {
            width += w[i];
        }
        for (int i = 0; i < h.length; i++) {
            height += h[i];
        }
        EventData s = parent.getStyle();
        return new Rect(width + s.getPadding(1) + s.getPadding(3), height + s.getPadding(0) + s.getPadding(2));
    }
}
