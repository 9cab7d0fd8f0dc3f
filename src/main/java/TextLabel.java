/**
 * A label whose caption is a marker or short text set after construction.
 */
public class TextLabel extends LabelComponent {

    public TextLabel() {
        super("");
    }

    public TextLabel(String text) {
        super(text);
    }

    public void setLabelText(String text) {
        throw new RuntimeException("GAP: TextLabel.setLabelText");
    }
}
