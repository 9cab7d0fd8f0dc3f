/**
 * Renders each list item as a label showing the item's text; the same label is reused for every
 * row.
 */
public class DefaultCellRenderer extends LabelComponent implements CellRenderer {

    private final boolean showNumbers;

    public DefaultCellRenderer(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    /**
     * Sets this label up for the item and returns it.
     */
    public StatusEvent createItemComponent(ListComponent list, Object element, int index, boolean selected) {
        throw new RuntimeException("GAP: DefaultCellRenderer.createItemComponent");
    }

    /**
     * The component that paints the focus behind the selected row.
     */
    public StatusEvent getFocusComponent(ListComponent list) {
        throw new RuntimeException("GAP: DefaultCellRenderer.getFocusComponent");
    }

    public StatusEvent getCell(ListComponent list, Object item, int index, boolean selected) {
        return createItemComponent(list, item, index, selected);
    }

    public StatusEvent getEmptyCell(ListComponent list) {
        throw new RuntimeException("GAP: DefaultCellRenderer.getEmptyCell");
    }

    public void paint(Canvas c) {
        throw new RuntimeException("GAP: DefaultCellRenderer.paint");
    }
}
