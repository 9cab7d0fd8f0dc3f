/**
 * An OptionForm that reports to a callback when done (the sync profile editor's base). The rows
 * are the form's controls, in the order they were added.
 */
public class FormDialog extends OptionForm {
    private final DialogCallback callback;
    /** The rows, by position (the same list as the form's controls). */
    protected ObjectList items = controls;

    public FormDialog(MainApp app, DialogCallback callback) {
        // With no callback the form gets a null window.
        super(app, callback == null ? (BrowserWindow) null : callback.getWindow());
        this.callback = callback;
    }

    public DialogCallback getCallback() {
        return callback;
    }

    public SslField addCheckBox(String caption, String description, Bitmap image) {
        // This makes a check box that has no listener.
        return addToggleWithListener(caption, description, image, null);
    }

    public int getChoicePosition(StatusEvent control) {
        return getSelectedIndex(control);
    }

    public void mark(Field row) {
        highlightItem(row);
    }

    public void clearMark(Field row) {
        clearHighlight(row);
    }
}
