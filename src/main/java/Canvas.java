/**
 * The application's drawing canvas: a Graphics with the toolkit's extra fills.
 */
public class Canvas extends Graphics {

    public Canvas() {
    }

    public Canvas(javax.microedition.lcdui.Graphics g) {
        super(g);
    }

    /**
     * Fills a rectangle with a checker pattern of the two colors.
     */
    public void fillChecker(int lightColor, int darkColor, int x, int y, int w, int h, boolean vertical) {
        throw new RuntimeException("GAP: Canvas.fillChecker");
    }
}
