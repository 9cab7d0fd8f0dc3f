/**
 * The text field of the input screens: a TextEntry that the application edits through the
 * phone's own text input.
 */
public class TextInputField extends TextEntry {

    private final MainApp app;

    public TextInputField(MainApp app) {
        this.app = app;
    }

    /**
     * Typed as TextEntry so callers depend only on the base class.
     */
    public static TextEntry create(MainApp app) {
        return new TextInputField(app);
    }
}
