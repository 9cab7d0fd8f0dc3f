/**
 * The toolkit's drawing surface: a wrapper over one javax.microedition.lcdui.Graphics with a
 * translation, a current color, font and alpha.
 */
public class Graphics {
    protected javax.microedition.lcdui.Graphics g;
    private int color;
    private int alpha = 255;
    private Font font;
    private int translateX;
    private int translateY;

    public Graphics() {
    }

    public Graphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    public void setGraphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    public javax.microedition.lcdui.Graphics getGraphics() {
        return g;
    }

    public void translate(int x, int y) {
        throw new RuntimeException("GAP: Graphics.translate");
    }

    public int getTranslateX() {
        throw new RuntimeException("GAP: Graphics.getTranslateX");
    }

    public int getTranslateY() {
        throw new RuntimeException("GAP: Graphics.getTranslateY");
    }

    public int getColor() {
        throw new RuntimeException("GAP: Graphics.getColor");
    }

    public void setColor(int rgb) {
        throw new RuntimeException("GAP: Graphics.setColor");
    }

    public Font getFont() {
        throw new RuntimeException("GAP: Graphics.getFont");
    }

    public void setFont(Font font) {
        throw new RuntimeException("GAP: Graphics.setFont");
    }

    public int getAlpha() {
        throw new RuntimeException("GAP: Graphics.getAlpha");
    }

    public void setAlpha(int a) {
        throw new RuntimeException("GAP: Graphics.setAlpha");
    }

    public int getClipX() {
        throw new RuntimeException("GAP: Graphics.getClipX");
    }

    public int getClipY() {
        throw new RuntimeException("GAP: Graphics.getClipY");
    }

    public int getClipWidth() {
        throw new RuntimeException("GAP: Graphics.getClipWidth");
    }

    public int getClipHeight() {
        throw new RuntimeException("GAP: Graphics.getClipHeight");
    }

    public void clipRect(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.clipRect");
    }

    public void setClip(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.setClip");
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        throw new RuntimeException("GAP: Graphics.drawLine");
    }

    public void fillRect(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.fillRect");
    }

    public void drawRect(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.drawRect");
    }

    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
        throw new RuntimeException("GAP: Graphics.fillRoundRect");
    }

    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
        throw new RuntimeException("GAP: Graphics.drawRoundRect");
    }

    public void fillOval(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.fillOval");
    }

    public void drawOval(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.drawOval");
    }

    public void fillArc(int x, int y, int w, int h, int start, int arc) {
        throw new RuntimeException("GAP: Graphics.fillArc");
    }

    public void drawArc(int x, int y, int w, int h, int start, int arc) {
        throw new RuntimeException("GAP: Graphics.drawArc");
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        throw new RuntimeException("GAP: Graphics.fillTriangle");
    }

    /** Four-argument form used by the table markers: a small triangle in a box. */
    public void fillTriangle(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.fillTriangle");
    }

    public void drawString(String str, int x, int y) {
        throw new RuntimeException("GAP: Graphics.drawString");
    }

    public void drawString(String str, int x, int y, int anchor) {
        throw new RuntimeException("GAP: Graphics.drawString");
    }

    public void drawChar(char c, int x, int y) {
        throw new RuntimeException("GAP: Graphics.drawChar");
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        throw new RuntimeException("GAP: Graphics.drawChars");
    }

    public void drawImage(Bitmap img, int x, int y) {
        throw new RuntimeException("GAP: Graphics.drawImage");
    }

    public void drawImage(Bitmap img, int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.drawImage");
    }

    public void drawBitmap(Bitmap img, int x, int y) {
        throw new RuntimeException("GAP: Graphics.drawBitmap");
    }

    public void drawRGBImage(RGBImage img, int x, int y) {
        throw new RuntimeException("GAP: Graphics.drawRGBImage");
    }

    public void drawPixels(int[] rgb, int offset, int x, int y, int w, int h, boolean processAlpha) {
        throw new RuntimeException("GAP: Graphics.drawPixels");
    }

    public void drawRGB(int[] rgb, int offset, int x, int y, int w, int h, boolean processAlpha) {
        throw new RuntimeException("GAP: Graphics.drawRGB");
    }

    public void fillRadialGradient(int startColor, int endColor, int x, int y, int w, int h) {
        throw new RuntimeException("GAP: Graphics.fillRadialGradient");
    }

    public void fillLinearGradient(int startColor, int endColor, int x, int y, int w, int h, boolean horizontal) {
        throw new RuntimeException("GAP: Graphics.fillLinearGradient");
    }
}
