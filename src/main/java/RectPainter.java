/**
 * Paints rectangles handed to it.
 */
public interface RectPainter {
    /**
     * Any failure surfaces as a checked Exception, so every caller must catch or declare it.
     */
    void drawRect(int x, int y, int width, int height) throws Exception;

    boolean isReady();
}
