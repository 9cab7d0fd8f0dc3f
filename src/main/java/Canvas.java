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
     * Fills a rectangle with lines of the two colors taking turns, one pixel each, starting with
     * the light one: rows when vertical is false (so any column of the fill looks the same, which
     * TilePainter relies on when it closes a row of tiles with 1-pixel strips), columns when true.
     */
    public void fillChecker(int lightColor, int darkColor, int x, int y, int w, int h, boolean vertical) {
        // The caller's color is restored after the fill.
        int old = getColor();
        int lines = vertical ? w : h;
        for (int i = 0; i < lines; i++) {
            // Even lines take the light color, e.g. h = 3 gives the rows light, dark, light.
            setColor((i & 1) == 0 ? lightColor : darkColor);
            if (vertical) {
                fillRect(x + i, y, 1, h);
            } else {
                fillRect(x, y + i, w, 1);
            }
        }
        setColor(old);
    }
}
