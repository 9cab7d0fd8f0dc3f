/**
 * An image of the toolkit, over a javax.microedition.lcdui.Image. RGBImage, Animation and
 * LazyAsn1Object (an encoded image decoded on use) extend it. The pixel operations go through
 * getWidth, getHeight and collect, so they work for every kind.
 */
public class Bitmap {
    /** The opaque white that a new mutable image starts with. */
    private static final int BLANK = 0xffffffff;

    protected javax.microedition.lcdui.Image image;

    public Bitmap(Object image) {
        // Throws ClassCastException unless the argument is an lcdui Image.
        this.image = (javax.microedition.lcdui.Image) image;
    }

    /** A blank mutable image (opaque white) to draw on through getCanvas. */
    public static Bitmap create(int width, int height) {
        return new Bitmap(javax.microedition.lcdui.Image.createImage(width, height));
    }

    /** Decodes an image file (PNG). */
    public static Bitmap createImage(byte[] data, int offset, int length) {
        return new Bitmap(javax.microedition.lcdui.Image.createImage(data, offset, length));
    }

    /** An image of ARGB pixels, width per row. */
    public static Bitmap fromPixels(int[] rgb, int width, int height) {
        // With processAlpha true, the alpha byte of each pixel is kept.
        return new Bitmap(javax.microedition.lcdui.Image.createRGBImage(rgb, width, height, true));
    }

    /** The image file of the application's resources at the path, or null when there is none. */
    public static Bitmap load(String name) {
        // A missing resource and undecodable data both give null; the stream is closed either way.
        java.io.InputStream in = Bitmap.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            return new Bitmap(javax.microedition.lcdui.Image.createImage(in));
        } catch (java.io.IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    public javax.microedition.lcdui.Image getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** A canvas drawing on this image; only images made by create can be drawn on. */
    public Canvas getCanvas() {
        // getGraphics throws IllegalStateException for an immutable image, such as those from
        // createImage, fromPixels or load.
        return new Canvas(image.getGraphics());
    }

    /** All pixels as ARGB, width per row. */
    public int[] getRGB() {
        int[] rgb = new int[getWidth() * getHeight()];
        collect(rgb, 0, 0, 0, getWidth(), getHeight());
        return rgb;
    }

    /** Copies the ARGB pixels of a region into rgb from offset, width per row. */
    void collect(int[] rgb, int offset, int x, int y, int width, int height) {
        // The scan length equals width, so rows sit back to back in rgb from offset.
        image.getRGB(rgb, offset, width, x, y, width, height);
    }

    /**
     * The box {x, y, width, height} around the pixels that were drawn: those neither fully
     * transparent nor the white a new image starts with; all 0 when there are none.
     */
    public int[] computeBounds() {
        int w = getWidth();
        int h = getHeight();
        // Opaque white counts as not drawn, so white drawn on a new image is left out of the box.
        int[] rgb = getRGB();
        int minX = w;
        int minY = h;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = rgb[x + y * w];
                if (p != BLANK && (p >>> 24) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // maxX stays -1 only when no pixel qualified.
        if (maxX < 0) {
            return new int[] {0, 0, 0, 0};
        }
        // E.g. drawn pixels at x 2..5 on row 1 only give {2, 1, 4, 1}.
        return new int[] {minX, minY, maxX - minX + 1, maxY - minY + 1};
    }

    /** A mask of this image: the blue channel of each pixel, for applyMask of an image this size. */
    public Object createMask() {
        int[] rgb = getRGB();
        byte[] mask = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            // The cast keeps the low byte, the blue channel; alpha, red and green are dropped.
            mask[i] = (byte) rgb[i];
        }
        return mask;
    }

    /** A copy of this image whose alpha is the mask (see createMask). */
    public Bitmap applyMask(Object mask) {
        byte[] m = (byte[]) mask;
        int[] rgb = getRGB();
        for (int i = 0; i < rgb.length; i++) {
            // The mask needs one byte per pixel of this image, or an
            // ArrayIndexOutOfBoundsException is thrown.
            rgb[i] = ((m[i] & 0xff) << 24) | (rgb[i] & 0xffffff);
        }
        return fromPixels(rgb, getWidth(), getHeight());
    }

    /** A copy of a region; with processAlpha false the copy is opaque. */
    public Bitmap subImage(int x, int y, int width, int height, boolean processAlpha) {
        int[] rgb = new int[width * height];
        collect(rgb, 0, x, y, width, height);
        if (!processAlpha) {
            for (int i = 0; i < rgb.length; i++) {
                // Forces alpha to 255 and keeps the colour.
                rgb[i] |= 0xff000000;
            }
        }
        return fromPixels(rgb, width, height);
    }

    /** A copy scaled to the size (nearest neighbour); this image itself when the size is the same. */
    public Bitmap scaled(int width, int height) {
        // Returns this same object, not a copy, when no scaling is needed.
        if (width == getWidth() && height == getHeight()) {
            return this;
        }
        int[] dest = new int[width * height];
        // scaleArray takes height before width.
        scaleArray(getWidth(), getHeight(), height, width, new int[getWidth()], dest);
        return fromPixels(dest, width, height);
    }

    /** A copy scaled to the width, keeping the aspect ratio. */
    public Bitmap scaledWidth(int width) {
        // The height rounds down but is at least 1. E.g. 100x30 at width 50 gives 50x15; 100x1
        // gives 50x1.
        return scaled(width, Math.max(1, getHeight() * width / getWidth()));
    }

    /** A copy scaled to the height, keeping the aspect ratio. */
    public Bitmap scaledHeight(int height) {
        return scaled(Math.max(1, getWidth() * height / getHeight()), height);
    }

    /** Scales this image itself to the size. */
    public void setSize(int width, int height) {
        Bitmap b = scaled(width, height);
        // The new image comes from fromPixels and is immutable, so getCanvas no longer works here;
        // canvases made before keep drawing on the old image.
        if (b != this) {
            image = b.getImage();
        }
    }

    /**
     * A copy turned clockwise by the degrees about its centre (nearest neighbour), as large as the
     * turned image; uncovered corners are transparent.
     */
    public Bitmap rotated(int degrees) {
        int w = getWidth();
        int h = getHeight();
        int[] src = getRGB();
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // The box around the turned image; e.g. 40x20 at 90 degrees gives 20x40.
        int nw = (int) Math.round(Math.abs(w * cos) + Math.abs(h * sin));
        int nh = (int) Math.round(Math.abs(w * sin) + Math.abs(h * cos));
        int[] dest = new int[nw * nh];
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) {
                // Each target pixel centre is turned back into the source and the nearest source
                // pixel copied, so the result has no gaps.
                double dx = x + 0.5 - nw / 2.0;
                double dy = y + 0.5 - nh / 2.0;
                int sx = (int) Math.floor(dx * cos + dy * sin + w / 2.0);
                int sy = (int) Math.floor(-dx * sin + dy * cos + h / 2.0);
                // Target points outside the source stay 0, fully transparent.
                if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
                    dest[x + y * nw] = src[sx + sy * w];
                }
            }
        }
        return fromPixels(dest, nw, nh);
    }

    /** A copy whose pixels that are not fully transparent get the alpha (0..255 as a byte). */
    public Bitmap withAlpha(byte alpha) {
        int[] rgb = getRGB();
        int a = (alpha & 0xff) << 24;
        for (int i = 0; i < rgb.length; i++) {
            // Fully transparent pixels stay so; every other pixel gets the same alpha, whatever
            // its own was.
            if ((rgb[i] & 0xff000000) != 0) {
                rgb[i] = a | (rgb[i] & 0xffffff);
            }
        }
        return fromPixels(rgb, getWidth(), getHeight());
    }

    /** True when no pixel lets the background show through. */
    public boolean isOpaque() {
        int[] rgb = getRGB();
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] >>> 24) != 0xff) {
                return false;
            }
        }
        return true;
    }

    /** True for an image that changes with time (Animation). */
    public boolean isAnimated() {
        return false;
    }

    /** Moves an animated image on; true when it changed and must be drawn again. */
    public boolean animate() {
        return false;
    }

    /** Draws this image with its top left corner at x, y. */
    protected void visit(Canvas canvas, Object nativeGraphics, int x, int y) {
        ((javax.microedition.lcdui.Graphics) nativeGraphics).drawImage(image, x, y,
                javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    /**
     * Nearest-neighbour scaling of this image into destinationArray (width per row), reading one
     * source row at a time into currentArray (srcWidth long).
     */
    void scaleArray(int srcWidth, int srcHeight, int height, int width, int[] currentArray, int[] destinationArray) {
        int lastRow = -1;
        for (int y = 0; y < height; y++) {
            // Samples at the centre of each target row. The long keeps the product from
            // overflowing. E.g. srcHeight 10 into height 4 picks rows 1, 3, 6, 8.
            int srcY = (int) (((long) y * 2 + 1) * srcHeight / (2L * height));
            // A source row is fetched once and reused while enlarging repeats it.
            if (srcY != lastRow) {
                collect(currentArray, 0, 0, srcY, srcWidth, 1);
                lastRow = srcY;
            }
            for (int x = 0; x < width; x++) {
                int srcX = (int) (((long) x * 2 + 1) * srcWidth / (2L * width));
                destinationArray[x + y * width] = currentArray[srcX];
            }
        }
    }
}
