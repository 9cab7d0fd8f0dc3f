/**
 * Gives the component that paints one row of a ListComponent.
 */
public interface CellRenderer {

    /**
     * selected tells whether the row at index is drawn as selected.
     */
    public StatusEvent getCell(ListComponent list, Object item, int index, boolean selected);

    public StatusEvent getEmptyCell(ListComponent list);
}
