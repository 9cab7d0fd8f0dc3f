/**
 * The border drawn around a component, in the coordinates the component is painted in (its box
 * is getX(), getY(), getWidth(), getHeight()). A border that is a background painter draws the
 * whole background in paintBorderBackground instead of the background color; the others draw
 * over the content in paint. This base draws nothing.
 */
public class Border {

    public Border() {
    }

    /**
     * Draws over the content in the component's own coordinates. This base class draws nothing.
     */
    public void paint(Canvas g, StatusEvent c) {
    }

    public void paintBorderBackground(Canvas g, StatusEvent c) {
    }

    public boolean isBackgroundPainter() {
        return false;
    }
}
