import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The terminal's popup menu reports the chosen entry, and a table writes an edited cell back to
 * the same row and column of its model. Key codes are the host's (-2 down, -5 fire).
 */
public class WidgetMenuTest {

    /**
     * The table and menu cells need real font metrics.
     */
    @BeforeClass
    public static void device() {
        DrawTest.device();
    }

    static class Recorder implements Listener2 {
        Event event;

        public void onEvent(Event event) {
            this.event = event;
        }
    }

    @Test
    public void popupMenuSendsTheChosenEntry() {
        PopupMenu menu = new PopupMenu(null, new String[] { "Macros", "Help", "Cancel" });
        Recorder r = new Recorder();
        menu.setListener(r);
        StatusEvent view = menu.getView();
        // Index 0 is selected first, so one press down chooses "Help" at index 1.
        view.keyPressed(-2);
        view.keyPressed(-5);
        // The choice is sent on release of fire.
        view.keyReleased(-5);
        // TerminalContainer tells its menus apart by the event's source
        assertSame(menu.getSelectedId(), r.event.getSource());
        assertEquals(1, menu.getSelectedIndex());
        assertEquals("Help", menu.getSelectedLabel());
    }

    /**
     * Only cell (1, 0) is editable, so only it becomes an EditorField.
     */
    static class Grid implements DataTable.Model {
        final Object[][] values = { { "a", "b" }, { "c", "d" } };

        public Object getValueAt(int row, int column) {
            return values[row][column];
        }

        public void setValueAt(int row, int column, Object value) {
            values[row][column] = value;
        }

        public boolean isCellEditable(int row, int column) {
            return row == 1 && column == 0;
        }
    }

    @Test
    public void tableEditGoesBackToItsCell() {
        Grid grid = new Grid();
        DataTable table = new DataTable(grid, new String[] { "A", "B" }, 2, 2);
        // header row first, then the cells row by row
        EditorField field = (EditorField) table.getComponentAt(4);
        assertEquals("c", field.getValue());
        assertEquals(1, table.rowOf(field));
        assertEquals(0, table.columnOf(field));
        field.setValue("x");
        field.commit();
        assertEquals("x", grid.values[1][0]);
        // The neighbouring cell keeps its value.
        assertEquals("b", grid.values[0][1]);

        // a changed cell is made again in its own place
        grid.values[1][0] = "y";
        // onMove rebuilds the cell at row 1, column 0 from the model.
        table.getListener().onMove(1, 0);
        StatusEvent cell = table.getComponentAt(4);
        assertNotSame(field, cell);
        assertTrue(cell instanceof EditorField);
        assertEquals("y", ((EditorField) cell).getValue());
        // Still 2 header and 4 cell components: the new cell replaced the old one.
        assertEquals(6, table.getComponentCount());
    }
}
