/**
 * A run of text on a help page: a text area that wraps its text and, as used there, neither
 * takes input nor scrolls.
 */
public class TextRun extends TextPanel {

    /**
     * Both start true; this class only stores and reports them.
     */
    private boolean scrollable = true;
    private boolean editable = true;

    public TextRun() {
    }

    public TextRun(String text) {
        super(text);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }
}
