/**
 * A block of wrapped text in a page view.
 */
public class TextBlock extends TextRun {

    private boolean scrollbarVisible = true;

    public TextBlock() {
        // Read-only from the start. The scrollbar is shown until it is switched off.
        setEditable(false);
    }

    public EventData getFocusStyle() {
        return getFocusedStyle();
    }

    public void setScrollbarVisible(boolean visible) {
        this.scrollbarVisible = visible;
    }

    public boolean isScrollbarVisible() {
        return scrollbarVisible;
    }
}
