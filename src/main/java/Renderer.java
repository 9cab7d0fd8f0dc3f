/**
 * The VT100 screen of a terminal view: keeps the character cells, interprets the control
 * sequences of the remote output and paints the cells.
 */
class Renderer implements TerminalView {

    /** Cursor keys send ESC O x instead of ESC [ x. */
    boolean applicationCursor;
    /** 8-bit controls: CSI and SS3 are sent as one char. */
    boolean c1Mode;
    /** The keypad is in application mode. */
    boolean keypadMode;

    private final Bookmark settings;
    private final TextEditorPanel panel;

    Renderer(int width, int height, int fontSizeMode, Bookmark settings, TextEditorPanel panel) {
        this.settings = settings;
        this.panel = panel;
        throw new RuntimeException("GAP: Renderer.<init>");
    }

    public void setTitle(String title) {
        throw new RuntimeException("GAP: Renderer.setTitle");
    }

    /**
     * Sets the colour scheme, e.g. "Green on Black".
     */
    public void setCursorStyle(String style) {
        throw new RuntimeException("GAP: Renderer.setCursorStyle");
    }

    /**
     * Fits the cell grid to a view of the given pixel size with the font of the size mode
     * (8 small, 0 medium, 16 large).
     */
    public void resize(int width, int height, int fontSizeMode) {
        throw new RuntimeException("GAP: Renderer.resize");
    }

    public void clear() {
        throw new RuntimeException("GAP: Renderer.clear");
    }

    public void stop() {
        throw new RuntimeException("GAP: Renderer.stop");
    }

    public void refresh() {
        throw new RuntimeException("GAP: Renderer.refresh");
    }

    public int getCellWidth() {
        throw new RuntimeException("GAP: Renderer.getCellWidth");
    }

    public int getCellHeight() {
        throw new RuntimeException("GAP: Renderer.getCellHeight");
    }

    public int getColumns() {
        throw new RuntimeException("GAP: Renderer.getColumns");
    }

    public int getRows() {
        throw new RuntimeException("GAP: Renderer.getRows");
    }

    public int getWidth() {
        throw new RuntimeException("GAP: Renderer.getWidth");
    }

    public int getHeight() {
        throw new RuntimeException("GAP: Renderer.getHeight");
    }

    public boolean isLocalEcho() {
        throw new RuntimeException("GAP: Renderer.isLocalEcho");
    }

    public void putChar(char c) {
        throw new RuntimeException("GAP: Renderer.putChar");
    }

    public void putChars(char[] chars, int offset, int length) {
        throw new RuntimeException("GAP: Renderer.putChars");
    }

    /**
     * Scrolls the view over the scroll-back buffer; false when it cannot move further.
     */
    public boolean scrollVertical(int lines) {
        throw new RuntimeException("GAP: Renderer.scrollVertical");
    }

    public boolean scrollHorizontal(int columns) {
        throw new RuntimeException("GAP: Renderer.scrollHorizontal");
    }

    public void paintBuffer(Canvas canvas, int left, int top, int right, int bottom, boolean busy) {
        throw new RuntimeException("GAP: Renderer.paintBuffer");
    }

    public void paintCursor(Canvas canvas, int left, int top, int right, int bottom) {
        throw new RuntimeException("GAP: Renderer.paintCursor");
    }
}
