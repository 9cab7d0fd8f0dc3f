/**
 * Draws the standard widgets (labels and their sizes) for the toolkit.
 */
public class LookAndFeel {

    public LookAndFeel() {
        throw new RuntimeException("GAP: LookAndFeel.<init>");
    }

    public boolean isDefaultAutoSize() {
        throw new RuntimeException("GAP: LookAndFeel.isDefaultAutoSize");
    }

    public void drawLabel(Graphics g, LabelComponent label) {
        throw new RuntimeException("GAP: LookAndFeel.drawLabel");
    }

    public Rect getLabelPreferredSize(LabelComponent label) {
        throw new RuntimeException("GAP: LookAndFeel.getLabelPreferredSize");
    }
}
