/**
 * Fills a box with a checker pattern in one of two colour pairs chosen by mode: modes 0, 3 and 4
 * share one pair, mode 5 uses the other, and any other mode makes the constructor throw
 * IllegalArgumentException. layout caches a 20-pixel-wide tile and a 1-pixel-wide strip, both as
 * tall as the box, and rebuilds them only when the box height differs from the cached tile's
 * height. A zero-height box still gets 1-pixel-tall bitmaps. Tiles are drawn left to right while
 * more than 20 pixels remain, then strips up to the edge; a 45-pixel box gets tiles at x 0 and 20
 * and strips at 40 to 44.
 */
public class TilePainter implements Layouter {

    private final int mode;
    private final int lightColor;
    private final int darkColor;
    private Bitmap lightTile;
    private Bitmap darkTile;

    public TilePainter(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 0:
            case 3:
            case 4:
                this.lightColor = 6710886;
                this.darkColor = 5592405;
                break;
            case 1:
            case 2:
            default:
                throw new IllegalArgumentException();
            case 5:
                this.lightColor = 14540253;
                this.darkColor = 13421772;
        }
    }

    public void layout(Canvas canvas, Box box) {

        switch (this.mode) {
            case 0:
            case 3:
            case 4:
            case 5:

                final Rect rect = box.getSize();

                final int startX = box.getX();
                final int startY = box.getY();

                final int boxHeight = rect.getHeight();
                final int boxWidth = rect.getWidth();

                if (this.lightTile == null || boxHeight != this.lightTile.getHeight()) {

                    this.lightTile = Bitmap.create(20, Math.max(1, boxHeight));
                    this.lightTile.getCanvas().fillChecker(this.lightColor, this.darkColor, 0, 0, 20, boxHeight, false);

                    this.darkTile = Bitmap.create(1, this.lightTile.getHeight());
                    this.darkTile.getCanvas().fillChecker(this.lightColor, this.darkColor, 0, 0, 1, boxHeight, false);
                }

                final int maxXPos = boxWidth - 20;

                // 20 pixel tiles while they fit, then 1 pixel strips up to the edge
                int xPos = 0;
                while (xPos < boxWidth) {
                    if (xPos >= maxXPos) {
                        canvas.drawBitmap(this.darkTile, startX + xPos, startY);
                        xPos++;
                    } else {
                        canvas.drawBitmap(this.lightTile, startX + xPos, startY);
                        xPos += 20;
                    }
                }
        }
    }
}
