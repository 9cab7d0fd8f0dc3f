/**
 * The border drawn around a component.
 */
public class Border {

    public Border() {
    }

    public void paint(Canvas g, StatusEvent c) {
        throw new RuntimeException("GAP: Border.paint");
    }

    public void paintBorderBackground(Canvas g, StatusEvent c) {
        throw new RuntimeException("GAP: Border.paintBorderBackground");
    }

    public boolean isBackgroundPainter() {
        throw new RuntimeException("GAP: Border.isBackgroundPainter");
    }

    public int getThickness() {
        throw new RuntimeException("GAP: Border.getThickness");
    }
}
