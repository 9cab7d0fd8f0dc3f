/**
 * A font of the toolkit: by default a wrapper over a javax.microedition.lcdui.Font; BitmapFont
 * draws from an image instead.
 */
public class Font {
    private static Font defaultFont;
    private javax.microedition.lcdui.Font font;

    protected Font() {
    }

    Font(javax.microedition.lcdui.Font font) {
        this.font = font;
    }

    public static Font getDefault() {
        throw new RuntimeException("GAP: Font.getDefault");
    }

    public static Font getDefaultFont() {
        throw new RuntimeException("GAP: Font.getDefaultFont");
    }

    public static void setDefaultFont(Font f) {
        throw new RuntimeException("GAP: Font.setDefaultFont");
    }

    public static Font getFont(int face, int style, int size) {
        throw new RuntimeException("GAP: Font.getFont");
    }

    public static Font getNamedFont(String name) {
        throw new RuntimeException("GAP: Font.getNamedFont");
    }

    public javax.microedition.lcdui.Font getNativeFont() {
        return font;
    }

    public int getFace() {
        throw new RuntimeException("GAP: Font.getFace");
    }

    public int getStyle() {
        throw new RuntimeException("GAP: Font.getStyle");
    }

    public int getSize() {
        throw new RuntimeException("GAP: Font.getSize");
    }

    public int getHeight() {
        throw new RuntimeException("GAP: Font.getHeight");
    }

    public int getAscent() {
        throw new RuntimeException("GAP: Font.getAscent");
    }

    public int charAdvance(char ch) {
        throw new RuntimeException("GAP: Font.charAdvance");
    }

    public int charWidth(char ch) {
        throw new RuntimeException("GAP: Font.charWidth");
    }

    public int charsWidth(char[] ch, int offset, int length) {
        throw new RuntimeException("GAP: Font.charsWidth");
    }

    public int stringWidth(String str) {
        throw new RuntimeException("GAP: Font.stringWidth");
    }

    public int getStringWidth(String str) {
        throw new RuntimeException("GAP: Font.getStringWidth");
    }

    public int substringWidth(String str, int offset, int length) {
        throw new RuntimeException("GAP: Font.substringWidth");
    }

    void drawChars(Canvas g, char[] data, int offset, int length, int x, int y) {
        throw new RuntimeException("GAP: Font.drawChars");
    }

    public int getUnderline() {
        throw new RuntimeException("GAP: Font.getUnderline");
    }

    public int getStrikethrough() {
        throw new RuntimeException("GAP: Font.getStrikethrough");
    }

    public int getLeading() {
        throw new RuntimeException("GAP: Font.getLeading");
    }
}
