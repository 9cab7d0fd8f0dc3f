/**
 * Something that repaints all or a region of itself.
 */
public interface Repaintable {
    void repaint();

    void repaintRegion(int x, int y, int width, int height);
}
