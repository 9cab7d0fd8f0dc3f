/**
 * Lays the components of a DataTable out in rows and columns.
 */
public class TableGridLayout extends Layout {

    private final int rows;
    private final int columns;

    public TableGridLayout(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public StatusEvent getCellComponent(int row, int column) {
        throw new RuntimeException("GAP: TableGridLayout.getCellComponent");
    }

    public void layoutContainer(Panel parent) {
        throw new RuntimeException("GAP: TableGridLayout.layoutContainer");
    }

    public Rect getPreferredSize(Panel parent) {
        throw new RuntimeException("GAP: TableGridLayout.getPreferredSize");
    }
}
