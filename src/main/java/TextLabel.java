/**
 * A label whose caption is a marker or short text set after construction.
 */
public class TextLabel extends LabelComponent {

    public TextLabel() {
        // Starts with an empty caption until setLabelText sets one.
        super("");
    }

    public TextLabel(String text) {
        super(text);
    }

    /** Sets the caption; the label is laid out again for its new size. */
    public void setLabelText(String text) {
        setText(text);
        refresh();
    }
}
