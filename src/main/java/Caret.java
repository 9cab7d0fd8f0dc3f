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

    public void paint(Canvas canvas) {
        throw new RuntimeException("GAP: Caret.paint");
    }
}
