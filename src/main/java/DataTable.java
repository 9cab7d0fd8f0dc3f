/**
 * A table of cells taken from a DataTable.Model, under a header row of column names. An editable
 * cell is an EditorField whose committed text goes back into the model (TableListener); a changed
 * cell is made again through the listener's onMove(row, column).
 */
public class DataTable extends Panel {

    /**
     * Values of the table, by row and column.
     */
    public interface Model {
        public Object getValueAt(int row, int column);

        public void setValueAt(int row, int column, Object value);

        public boolean isCellEditable(int row, int column);
    }

    private Model model;
    private boolean header = true;
    private final int columns;
    private final TableListener listener;

    /**
     * @param columnNames the header row, one name per column; null for a table without header
     */
    public DataTable(Model model, String[] columnNames, int rows, int columns) {
        // The header takes one more layout row. For example, 3 rows with names make 4 grid rows.
        super(new TableGridLayout(rows + (columnNames != null ? 1 : 0), columns));
        this.model = model;
        this.columns = columns;
        this.header = columnNames != null;
        this.listener = new TableListener(this);
        // columnNames needs at least columns entries, or the loop throws.
        for (int c = 0; header && c < columns; c++) {
            addComponent(new TextLabel(columnNames[c]));
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Object value = model.getValueAt(r, c);
                // Cells are added row by row, so a cell's component index is its grid row times
                // columns plus its column.
                addComponent(createConstraint(value, r, c), createEditor(this, value, r, c, model.isCellEditable(r, c)));
            }
        }
        // the layout knows its panel only once it has laid it out
        revalidate();
    }

    public Model getModel() {
        return model;
    }

    /** The listener that makes a changed cell again: onMove(row, column). */
    public TableListener getListener() {
        return listener;
    }

    static Model modelOf(DataTable table) {
        return table.model;
    }

    static boolean hasHeader(DataTable table) {
        return table.header;
    }

    /**
     * Makes the component of a cell: an EditorField holding the value for an editable cell, a
     * label of the value for the others.
     */
    static StatusEvent createEditor(DataTable table, Object value, int row, int column, boolean editable) {
        if (!editable) {
            // A null value shows as empty text. The label is not focusable, so focus skips
            // read-only cells.
            TextLabel label = new TextLabel(value == null ? "" : value.toString());
            label.setFocusable(false);
            return label;
        }
        EditorField field = new EditorField();
        field.setValue(value);
        // The one shared listener writes the committed text back into the model.
        field.addListener(table.listener);
        return field;
    }

    /** Where the cell sits in the layout, whose rows count the header. */
    public CellConstraint createConstraint(Object value, int row, int column) {
        // With a header, model row 0 goes to grid row 1.
        return new CellConstraint(header ? row + 1 : row, column);
    }

    /**
     * A cell goes to the place its constraint names, so a cell made again takes the place of the
     * one it replaces.
     */
    public void addComponent(Object constraints, StatusEvent cmp) {
        // A negative row falls back to the panel's own placement. For example, with 3 columns and
        // a header, row 1 column 2 goes to index 2*3+2 = 8.
        if (constraints instanceof CellConstraint && ((CellConstraint) constraints).getRow() >= 0) {
            CellConstraint cell = (CellConstraint) constraints;
            addComponent(cell.getRow() * columns + cell.getColumn(), cmp);
        } else {
            super.addComponent(constraints, cmp);
        }
    }

    public int columnOf(EditorField field) {
        // This holds only while the panel keeps its cells in row-major order and holds nothing
        // else.
        return getComponentIndex(field) % columns;
    }

    public int rowOf(EditorField field) {
        // For example, index 8 with 3 columns and a header gives 8/3 - 1 = row 1.
        return getComponentIndex(field) / columns - (header ? 1 : 0);
    }
}
