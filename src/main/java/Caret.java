/**
 * The cursor mark of the terminal view.
 */
class Caret {

    private final TextEditorPanel owner;
    private int offset;

    Caret(TextEditorPanel owner) {
        this.owner = owner;
    }

    /**
     * Sets the vertical shift of the caret, in pixels, from the view's scroll animation.
     */
    public void move(int offset) {
        this.offset = offset;
    }

    /**
     * Draws a bar under the renderer's cursor cell, while the cursor is shown and no output is
     * being drawn.
     */
    public void paint(Canvas canvas) {
        Renderer renderer = owner.getRenderer();
        if (!renderer.isCursorShown() || renderer.isBusy()) {
            return;
        }
        int w = renderer.getCellWidth();
        int h = renderer.getCellHeight();
        int x = renderer.getCursorColumn() * w;
        // offset moves the bar with the scroll animation.
        int y = renderer.getCursorRow() * h + offset;
        canvas.setColor(renderer.getForeground());
        // The bar fills the bottom sixth of the cell but is never thinner than 2 pixels, e.g.
        // height 18 gives 3 pixels and height 9 gives 2.
        canvas.fillRect(x, y + h - Math.max(2, h / 6), w, Math.max(2, h / 6));
    }
}
