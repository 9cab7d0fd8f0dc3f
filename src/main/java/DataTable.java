/**
 * A table of cells taken from a DataTable.Model; a selected cell is replaced by an editor.
 */
public class DataTable extends Panel {

    /**
     * Values of the table, by column and row.
     */
    public interface Model {
        public Object getValueAt(int column, int row);

        public void setValueAt(int column, int row, Object value);

        public boolean isCellEditable(int column, int row);
    }

    private Model model;
    private boolean header = true;

    public DataTable(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return model;
    }

    static Model modelOf(DataTable table) {
        return table.model;
    }

    static boolean hasHeader(DataTable table) {
        return table.header;
    }

    /**
     * Makes the editor component shown in place of the cell.
     */
    static StatusEvent createEditor(DataTable table, Object value, int column, int row, boolean editable) {
        throw new RuntimeException("GAP: DataTable.createEditor");
    }

    public CellConstraint createConstraint(Object value, int column, int row) {
        throw new RuntimeException("GAP: DataTable.createConstraint");
    }

    public int columnOf(EditorField field) {
        throw new RuntimeException("GAP: DataTable.columnOf");
    }

    public int rowOf(EditorField field) {
        throw new RuntimeException("GAP: DataTable.rowOf");
    }

    public void refresh() {
        throw new RuntimeException("GAP: DataTable.refresh");
    }
}
