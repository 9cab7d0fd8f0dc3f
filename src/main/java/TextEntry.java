/**
 * Editable text field of one or more lines; style 65536 hides the typed characters (password).
 */
public class TextEntry extends StatusEvent {

    private String text = "";
    private int lines = 1;
    private int columns = 1;
    private int style = 0;
    private boolean editable = true;

    public TextEntry() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = (text == null) ? "" : text;
        repaint();
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * The holder of the field that a screen lays out (see InputScreen).
     */
    public TextEntry getLayout() {
        throw new RuntimeException("GAP: TextEntry.getLayout");
    }

    public StatusEvent getComponent() {
        throw new RuntimeException("GAP: TextEntry.getComponent");
    }
}
