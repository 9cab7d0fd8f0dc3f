/**
 * A run of text on a help page: a text area that wraps its text and, as used there, neither
 * takes input nor scrolls.
 */
public class TextRun extends NamedBase {

    private boolean scrollable = true;

    public TextRun() {
    }

    public TextRun(String text) {
        super(text);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }
}
