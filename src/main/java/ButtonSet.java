/**
 * A border made of one image that is the whole background: its corners keep their size, its
 * edges stretch along the sides and its centre fills the rest (each part a third of the image).
 */
public class ButtonSet extends Border {
    private Bitmap image;
    /** The image last stretched, for the size it was stretched to. */
    private Bitmap stretched;

    public ButtonSet() {
    }

    public void setImage(Bitmap image) {
        this.image = image;
        // Dropping the cached stretch makes the next paint rebuild it from the new image.
        stretched = null;
    }

    public boolean isBackgroundPainter() {
        return true;
    }

    public void paintBorderBackground(Canvas g, StatusEvent c) {
        paint(g, c.getX(), c.getY(), c.getWidth(), c.getHeight());
    }

    /** Draws the image stretched over the box. */
    public void paint(Canvas g, int x, int y, int w, int h) {
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        // The image is stretched again only when the box size changes. Only one size is cached at
        // a time.
        if (stretched == null || stretched.getWidth() != w || stretched.getHeight() != h) {
            stretched = stretch(image, w, h);
        }
        g.drawImage(stretched, x, y);
    }

    /** The image stretched to w by h with its corners kept (nearest neighbour). */
    static Bitmap stretch(Bitmap image, int w, int h) {
        int sw = image.getWidth();
        int sh = image.getHeight();
        int[] src = image.getRGB();
        // w * h must fit in an int.
        int[] dest = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sy = source(y, h, sh);
            for (int x = 0; x < w; x++) {
                dest[x + y * w] = src[source(x, w, sw) + sy * sw];
            }
        }
        return Bitmap.fromPixels(dest, w, h);
    }

    /** The source position of the target position t along one side: size n from source size s. */
    private static int source(int t, int n, int s) {
        int corner = s / 3;
        // When the target is smaller than two corners, or the image has no middle third, the whole
        // side is scaled evenly.
        if (n < 2 * corner || s - 2 * corner <= 0) {
            return t * s / n;
        }
        if (t < corner) {
            return t;
        }
        if (t >= n - corner) {
            // Right or bottom corner. For example, with s = 30 and n = 100, t = 95 gives 25, and t
            // = 99 gives 29.
            return s - (n - t);
        }
        // Middle, stretched. For example, with s = 30 and n = 100, t = 50 gives 10 + 40 * 10 / 80
        // = 15.
        return corner + (t - corner) * (s - 2 * corner) / Math.max(1, n - 2 * corner);
    }
}
