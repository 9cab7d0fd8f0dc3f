/**
 * The toolkit's drawing surface: a wrapper over one javax.microedition.lcdui.Graphics. Color,
 * clip and translation live in the lcdui Graphics itself, so two wrappers over one lcdui Graphics
 * share them; the font (which may be a BitmapFont) and the alpha live here. Coordinates are those
 * of the lcdui Graphics: translate moves the origin, the clip getters answer in translated
 * coordinates.
 */
public class Graphics {
    protected javax.microedition.lcdui.Graphics g;
    private int alpha = 255;
    private Font font;

    public Graphics() {
    }

    public Graphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    public javax.microedition.lcdui.Graphics getGraphics() {
        return g;
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public int getColor() {
        return g.getColor();
    }

    /** Sets the color; the alpha byte of rgb is ignored (see setAlpha). */
    public void setColor(int rgb) {
        g.setColor(rgb & 0xffffff);
    }

    public Font getFont() {
        // The font is fixed on first use, so a later change to the size setting does not reach
        // this Graphics.
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getAlpha() {
        return alpha;
    }

    /** The opacity (0..255) that fills and images are drawn with. */
    public void setAlpha(int a) {
        // Values are clamped: -5 gives 0 and 300 gives 255.
        alpha = Math.max(0, Math.min(255, a));
    }

    public int getClipX() {
        return g.getClipX();
    }

    public int getClipY() {
        return g.getClipY();
    }

    public int getClipWidth() {
        return g.getClipWidth();
    }

    public int getClipHeight() {
        return g.getClipHeight();
    }

    /** Intersects the clip with the rectangle. */
    public void clipRect(int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        // Lines, outlines, triangles and text draw in full color at any alpha above 0; only fills
        // and images blend.
        if (alpha > 0) {
            g.drawLine(x1, y1, x2, y2);
        }
    }

    /** Fills with the color; below full alpha the color is blended over what is there. */
    public void fillRect(int x, int y, int w, int h) {
        // Full alpha draws directly, while alpha 0 or an empty area draws nothing.
        if (alpha == 255) {
            g.fillRect(x, y, w, h);
        } else if (alpha > 0 && w > 0 && h > 0) {
            // This takes one int per pixel, so a 100 by 20 fill makes 2000 ints.
            int[] rgb = new int[w * h];
            // Example: alpha 128 over color 0xFF0000 gives 0x80FF0000.
            int argb = (alpha << 24) | (g.getColor() & 0xffffff);
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = argb;
            }
            drawArgb(rgb, x, y, w, h);
        }
    }

    public void drawRect(int x, int y, int w, int h) {
        if (alpha > 0) {
            g.drawRect(x, y, w, h);
        }
    }

    public void fillOval(int x, int y, int w, int h) {
        if (alpha > 0) {
            g.fillArc(x, y, w, h, 0, 360);
        }
    }

    /**
     * A marker triangle pointing right: its left edge, h high, is centred on y at x, and its tip
     * lies w to the right.
     */
    public void fillTriangle(int x, int y, int w, int h) {
        if (alpha > 0) {
            // h/2 rounds down, so an odd h loses a pixel: h 7 spans y-3 to y+3.
            g.fillTriangle(x, y - h / 2, x, y + h / 2, x + w, y);
        }
    }

    /** Draws the string with its top left corner at x, y in the current font. */
    public void drawString(String str, int x, int y) {
        drawChars(str.toCharArray(), 0, str.length(), x, y);
    }

    public void drawChar(char c, int x, int y) {
        drawChars(new char[] {c}, 0, 1, x, y);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        if (alpha > 0 && length > 0) {
            // The font draws on a Canvas, so a plain Graphics is wrapped in a new one over the
            // same lcdui Graphics.
            getFont().drawChars(this instanceof Canvas ? (Canvas) this : new Canvas(g), data, offset, length, x, y);
        }
    }

    public void drawImage(Bitmap img, int x, int y) {
        if (alpha == 255) {
            img.visit(this instanceof Canvas ? (Canvas) this : new Canvas(g), g, x, y);
        } else if (alpha > 0) {
            int w = img.getWidth();
            int h = img.getHeight();
            int[] rgb = new int[w * h];
            // The image's own alpha is read here, then scaled by the current alpha in drawPixels.
            img.collect(rgb, 0, 0, 0, w, h);
            drawPixels(rgb, 0, x, y, w, h, true);
        }
    }

    public void drawBitmap(Bitmap img, int x, int y) {
        drawImage(img, x, y);
    }

    public void drawRGBImage(RGBImage img, int x, int y) {
        drawPixels(img.getPixels(), 0, x, y, img.getWidth(), img.getHeight(), true);
    }

    /**
     * Draws ARGB pixels, row length w, their alpha scaled by the current alpha; with processAlpha
     * false every pixel counts as opaque.
     */
    public void drawPixels(int[] rgb, int offset, int x, int y, int w, int h, boolean processAlpha) {
        if (alpha == 0 || w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // rgb must hold w*h pixels from offset, with rows packed and no extra stride.
            int p = rgb[offset + i];
            int a = processAlpha ? (p >>> 24) : 255;
            // Example: pixel alpha 200 at current alpha 128 gives 200*128/255 = 100.
            pixels[i] = ((a * alpha / 255) << 24) | (p & 0xffffff);
        }
        drawArgb(pixels, x, y, w, h);
    }

    /**
     * Draws ARGB pixels as an image: MicroEmulator's own drawRGB neither blends nor keeps to the
     * translation and the clip, its drawImage does.
     */
    private void drawArgb(int[] argb, int x, int y, int w, int h) {
        // A new image is made on every call; with the alpha flag true it keeps each pixel's alpha.
        g.drawImage(javax.microedition.lcdui.Image.createRGBImage(argb, w, h, true), x, y,
                javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }
}
