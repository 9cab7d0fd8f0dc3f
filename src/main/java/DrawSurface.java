/**
 * A surface rectangles are drawn on.
 */
public interface DrawSurface {

    /**
     * Draws a rectangle of the given width and height at x, y.
     */
    void drawRect(int x, int y, int width, int height);
}
