import java.util.Hashtable;

/**
 * A font of the toolkit: by default a wrapper over a javax.microedition.lcdui.Font; BitmapFont
 * draws from an image instead (it has no lcdui font and overrides the measures).
 */
public class Font {
    private static Font defaultFont;
    /** The wrappers made by getFont, by face, style and size. */
    private static final Hashtable fonts = new Hashtable();
    private javax.microedition.lcdui.Font font;

    protected Font() {
    }

    Font(javax.microedition.lcdui.Font font) {
        this.font = font;
    }

    public static Font getDefault() {
        return getDefaultFont();
    }

    /**
     * The system font in the size of the misc setting "_34" (SMALL, MEDIUM, LARGE); the phone's
     * default font while no size is stored.
     */
    public static synchronized Font getDefaultFont() {
        // The stored value indexes sizes: 0 small, 1 medium, 2 large. Any other number or type
        // falls back to the phone default.
        Object size = SettingsStore.getValue("_34");
        if (size instanceof Integer) {
            int[] sizes = {javax.microedition.lcdui.Font.SIZE_SMALL,
                javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.SIZE_LARGE};
            int index = ((Integer) size).intValue();
            if (index >= 0 && index < sizes.length) {
                return getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                        javax.microedition.lcdui.Font.STYLE_PLAIN, sizes[index]);
            }
        }
        // The phone default is kept once, while sized fonts are kept in the table.
        if (defaultFont == null) {
            defaultFont = new Font(javax.microedition.lcdui.Font.getDefaultFont());
        }
        return defaultFont;
    }

    /** The lcdui font of the face, style and size (lcdui Font constants). */
    public static synchronized Font getFont(int face, int style, int size) {
        // Face goes in bits 16 and up, style in bits 8 to 15, size in the low byte. Example:
        // FACE_SYSTEM, STYLE_BOLD, SIZE_SMALL give 0x108.
        Integer key = new Integer((face << 16) | (style << 8) | size);
        Font f = (Font) fonts.get(key);
        if (f == null) {
            f = new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
            fonts.put(key, f);
        }
        return f;
    }

    /**
     * A bitmap font that the theme names. This build ships no bitmap fonts, so there is none by
     * any name and the answer is null; callers then take a system font.
     */
    public static Font getNamedFont(String name) {
        return null;
    }

    public int getFace() {
        return font != null ? font.getFace() : javax.microedition.lcdui.Font.FACE_SYSTEM;
    }

    public int getStyle() {
        return font != null ? font.getStyle() : javax.microedition.lcdui.Font.STYLE_PLAIN;
    }

    public int getSize() {
        return font != null ? font.getSize() : javax.microedition.lcdui.Font.SIZE_MEDIUM;
    }

    public int getHeight() {
        // Without an lcdui font this must be a BitmapFont; any other subclass fails the cast.
        return font != null ? font.getHeight() : ((BitmapFont) this).getImageHeight();
    }

    public int getAscent() {
        // A font without an lcdui font has its baseline at the bottom, so the ascent is the whole
        // height.
        return font != null ? font.getBaselinePosition() : getHeight();
    }

    public int charAdvance(char ch) {
        return font.charWidth(ch);
    }

    public int charWidth(char ch) {
        return charAdvance(ch);
    }

    public int charsWidth(char[] ch, int offset, int length) {
        return font.charsWidth(ch, offset, length);
    }

    public int stringWidth(String str) {
        // A null string measures 0.
        return str == null ? 0 : font.stringWidth(str);
    }

    public int getStringWidth(String str) {
        return stringWidth(str);
    }

    public int substringWidth(String str, int offset, int length) {
        return font.substringWidth(str, offset, length);
    }

    /** Draws the characters with their top left corner at x, y in the canvas color. */
    void drawChars(Canvas g, char[] data, int offset, int length, int x, int y) {
        javax.microedition.lcdui.Graphics ng = g.getGraphics();
        // The lcdui Graphics keeps this font after the call.
        ng.setFont(font);
        ng.drawChars(data, offset, length, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }
}
