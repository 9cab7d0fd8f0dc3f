/**
 * A surface rectangles are drawn on.
 */
public class DrawSurface {

    public void drawRect(int x, int y, int width, int height) {
        throw new RuntimeException("GAP: DrawSurface.drawRect");
    }
}
