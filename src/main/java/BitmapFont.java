import java.util.Hashtable;

/**
 * A font where glyphs are taken directly out of the bit array of a bitmap image.
 */
class BitmapFont extends Font {
    private Hashtable cache = new Hashtable();

    private String characters;
    int[] advances;
    int[] leftBearings;
    Bitmap image;

    private int imageWidth;
    private int imageHeight;

    /**
     * The color used for the most recent drawing operation.
     */
    private int currentColor;
    private Object imageKey;

    /**
     * The mask pixels are held weakly and copied back from the current image once collected.
     */
    private int[] getCachedPixels() {
        int[] pixels = null;
        if (imageKey != null) {
            pixels = (int[]) Platform.getInstance().getWeakRefTarget(imageKey);
        }
        if (pixels == null) {
            pixels = image.getRGB();
            imageKey = Platform.getInstance().createWeakRef(pixels);
        }
        return pixels;
    }

    /**
     * Creates a font from a bitmap plus additional data.
     * 
     * @param baseImage Base tile containing all characters.
     * @param bearings For each character, spacing to the right from left bounds.
     * @param advances total character width including bearings.
     * @param str Characters in correspondance with the bearings and advances.
     */
    public BitmapFont(final Bitmap baseImage, final int[] bearings, final int[] advances,
            final String str) {
        leftBearings = bearings;
        this.advances = advances;
        characters = str;
        imageWidth = baseImage.getWidth();
        imageHeight = baseImage.getHeight();

        // Turn the red channel of each pixel into its alpha,
        // with black as the color:
        final int[] tmp = new int[imageWidth * imageHeight];
        baseImage.collect(tmp, 0, 0, 0, imageWidth, imageHeight);
        for (int i = 0; i < tmp.length; i++) {
            // Red becomes alpha with RGB zero; e.g. 0xFF80xxxx gives 0x80000000.
            tmp[i] = (tmp[i] & 0xff0000) << 8;
        }
        image = Bitmap.fromPixels(tmp, imageWidth, imageHeight);
        imageKey = Platform.getInstance().createWeakRef(tmp);
    }

    public int charAdvance(final char ch) {
        // Characters missing from the font have zero width and are not drawn.
        final int i = characters.indexOf(ch);
        if (i < 0) {
            return 0;
        }
        return advances[i];
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Saves the current image under its color and tries to reuse a cached image for the new color;
     * false means recolor.
     */
    private boolean switchColor(final int color) {
        // Fetch or save the current image:
        final Integer last = new Integer(currentColor);
        final Integer current = new Integer(color);
        if (cache.get(last) == null) {
            cache.put(last, Platform.getInstance().createWeakRef(image));
        }
        currentColor = color;

        // Recall the color we want:
        final Object data = Platform.getInstance().getWeakRefTarget(cache.get(current));
        if (data != null) {
            final Bitmap result = (Bitmap) data;
            if (result != null) {
                image = result;
                // Over 20 entries, one arbitrary key is evicted, as Hashtable order is
                // unspecified.
                if (cache.size() > 20) {
                    cache.remove(cache.keys().nextElement());
                }
                return true;
            }
            cache.remove(current); // Delete the invalid entry
        }

        // The weak reference was 'collected', we must recolor:
        if (cache.size() > 20) {
            cache.remove(cache.keys().nextElement());
        }
        return false;
    }

    private void applyColor(final Canvas g) {
        final int rgb = g.getColor();
        if (rgb != currentColor && !switchColor(rgb)) {
            // Recoloring keeps each mask's alpha and sets RGB to the new color without alpha.
            currentColor = rgb & 0xffffff;
            final int[] tmp = getCachedPixels();
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = currentColor | tmp[i]
                        & 0xff000000;
            }
            image = Bitmap.fromPixels(tmp, imageWidth, imageHeight);
        }
    }

    public void adjustAlpha(final byte alpha) {
        // This changes only the cached pixel copy; the image in use is not rebuilt here.
        final int[] tmp = getCachedPixels();
        for (int i = 0; i < tmp.length; i++) {
            final int a = (tmp[i] >> 24) & 0xff;
            if (a != 0) {
                // The byte is signed, so negative alphas lower opacity; values above 255 are
                // capped.
                final int delta = Math.min(a + alpha, 0xFF);
                tmp[i] = (delta << 24 & -0x1000000)
                        | currentColor;
            }
        }
    }

    void drawChars(final Canvas g, char ch[], int offset, int length, int x, final int y) {
        // With bidi on, one right-to-left character sends the whole run through visual reordering.
        if (Platform.getInstance().isBidiEnabled()) {
            // Reorder the text when it holds right-to-left characters:
            for (int i = offset; i < offset + length; i++) {
                if (Platform.getInstance().isRtl(ch[i])) {
                    // Must use a string instead of a char array:
                    final String str = new String(ch, offset, length);
                    final String sub = Platform.getInstance().toVisualOrder(str);
                    ch = sub.toCharArray();
                    offset = 0;
                    length = sub.length();
                    break;
                }
            }
        }
        applyColor(g);
        final int x0 = g.getClipX();
        final int y0 = g.getClipY();
        final int w0 = g.getClipWidth();
        final int h0 = g.getClipHeight();
        // Text outside the clip vertically is skipped before any glyph work.
        if (y0 > y + getImageHeight() || (y0 + h0 < y)) {
            // The target isn't in the clipping area.
            // Skip rendering this font altogether:
            return;
        }
        for (int i = 0; i < length; i++) {
            final char current = ch[offset + i];
            final int index = characters.indexOf(current);
            if (index >= 0) {
                // Each glyph is clipped to its advance so neighbors on the sheet stay hidden; the
                // clip is restored after.
                g.clipRect(x, y, advances[index], imageHeight);

                // Only draw when the clipped area is not empty:
                if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
                    // The sheet is shifted left by the bearing so this glyph lands at x.
                    g.drawImage(image, x - leftBearings[index], y);
                }
                x += advances[index];
                g.setClip(x0, y0, w0, h0);
            }
        }
    }

    public String getCharacters() {
        return characters;
    }

    /**
     * Obtains width of a substring.
     * 
     * @param str
     *            String.
     * @param offset
     *            First character (base 0).
     * @param length
     *            Number of characters.
     * @return Width.
     */
    public int charsWidth(final char[] str, final int offset, final int length) {
        int result = 0;
        for (int i = 0; i < length; i++) {
            result += charAdvance(str[i + offset]);
        }
        return result;
    }

    /**
     * Obtains width of a substring.
     * 
     * @param str
     *            String.
     * @param offset
     *            First character (base 0).
     * @param length
     *            Number of characters.
     * @return Width.
     */
    public int substringWidth(final String str, final int offset, final int length) {
        return charsWidth(str.toCharArray(), offset, length);
    }

    /**
     * Obtains width of a string.
     * 
     * @param str
     *            the string to measure.
     * @return the length of the given string, in pixels. If <code>str</code> is <code>null</code>
     *         or empty, returns zero.
     */
    public int stringWidth(final String str) {
        return (str == null || str.length() == 0) ? 0 : substringWidth(str, 0, str.length());
    }

    /**
     * This font has no underline capability.
     * 
     * @return
     */
    public int getUnderline() {
        return 0;
    }

    /**
     * This font has no strikethrough capability.
     * 
     * @return
     */
    public int getStrikethrough() {
        return 0;
    }

    /**
     * This font provides no leading.
     * 
     * @return
     */
    public int getLeading() {
        return 0;
    }

    /**
     * Equality compares characters and left bearings only; advances and colors are ignored.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj.getClass() == getClass()) {
            final BitmapFont same = (BitmapFont) obj;
            if (characters.equals(same.characters)) {
                for (int i = 0; i < leftBearings.length; i++) {
                    if (leftBearings[i] != same.leftBearings[i]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

}
