/**
 * Paints into a box of a canvas: backgrounds, glass panes and overlays.
 */
public interface Layouter {
    /**
     * Called to paint into the given box, drawing onto the canvas.
     */
    void layout(Canvas canvas, Box box);
}
