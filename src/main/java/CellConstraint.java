/**
 * Where a component sits in a TableGridLayout: row, column and spans.
 */
public class CellConstraint {

    /**
     * -1 marks a row or column not given; only the two-argument constructor sets them.
     */
    private int row = -1;
    private int column = -1;
    /**
     * Spans default to one cell; their setters take any value without checking it.
     */
    private int rowSpan = 1;
    private int columnSpan = 1;

    public CellConstraint() {
    }

    public CellConstraint(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
}
