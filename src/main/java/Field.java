/**
 * One row of an OptionForm: a center control, an optional label component and an error mark.
 */
public abstract class Field extends Panel {
    protected final OptionForm form;
    /**
     * Null when the row has no label.
     */
    protected StatusEvent labelComponent = null;
    private boolean error = false;
    /** Background of a row marked invalid. */
    private static final int ERROR_COLOR = 0xFFB0B0;
    /**
     * Background the row goes back to when the error mark is cleared.
     */
    private int plainColor = 0xFFFFFF;

    public Field(OptionForm form, Layout layout) {
        super(layout);
        this.form = form;
    }

    /** The control of the row. */
    public abstract StatusEvent getCenterPanel();

    /** The control of the row (the same as getCenterPanel). */
    public StatusEvent getWidget() {
        return getCenterPanel();
    }

    public StatusEvent getLabelComponent() {
        return labelComponent;
    }

    public boolean hasError() {
        return error;
    }

    /** Marks the row as invalid (drawn highlighted) or clears the mark. */
    public void setError(boolean error) {
        this.error = error;
        // Only the unselected style is recoloured; the focused style keeps its colours.
        getCenterPanel().getUnselectedStyle().setBgColor(error ? ERROR_COLOR : plainColor);
        getCenterPanel().repaint();
    }

    /** Puts a component under a border layout constraint ("Center", "East", ...). */
    public void place(Object constraint, StatusEvent component) {
        addComponent(constraint, component);
    }

    /** Whether the row itself takes the focus (rather than only its controls). */
    public void setSelectable(boolean selectable) {
        setFocusable(selectable);
    }

    /** The help button of the row, null when it has none. */
    public StatusEvent getEastPanel() {
        return null;
    }
}
