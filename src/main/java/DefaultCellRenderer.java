/**
 * Renders each list item as a label showing the item's text; the same label is reused for every
 * row.
 */
public class DefaultCellRenderer extends LabelComponent implements CellRenderer {

    private final boolean showNumbers;
    private LabelComponent focusComponent;

    public DefaultCellRenderer(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    /**
     * Sets this label up for the item and returns it.
     */
    public StatusEvent createItemComponent(ListComponent list, Object element, int index, boolean selected) {
        // Null shows as empty text. A ListItem shows its text, a ToolItem its label, and anything
        // else its toString.
        String text = element == null ? "" : element instanceof ListItem ? ((ListItem) element).getText()
                : element instanceof ToolItem ? ((ToolItem) element).getLabel() : element.toString();
        if (showNumbers) {
            // Numbers start at 1, so index 0 shows as "1. ".
            text = (index + 1) + ". " + text;
        }
        // The same label is returned for every row, so it must be painted before the next cell is
        // asked for.
        setText(text);
        setFocused(selected);
        return this;
    }

    /**
     * The component that paints the focus behind the selected row.
     */
    public StatusEvent getFocusComponent(ListComponent list) {
        // Made on first use and reused after that.
        if (focusComponent == null) {
            focusComponent = new LabelComponent("");
            focusComponent.setStyleClass("ListRendererFocus");
            focusComponent.setFocusable(true);
        }
        return focusComponent;
    }

    public StatusEvent getCell(ListComponent list, Object item, int index, boolean selected) {
        return createItemComponent(list, item, index, selected);
    }

    public StatusEvent getEmptyCell(ListComponent list) {
        // Clears the text and focus, so an empty cell does not show the last row drawn.
        setText("");
        setFocused(false);
        return this;
    }

    public void paint(Canvas c) {
        super.paint(c);
    }
}
