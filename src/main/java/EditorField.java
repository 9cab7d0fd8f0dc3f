/**
 * A cell editor of a table: a one-line field holding the value being edited. The text accepted
 * in the phone's text box is committed, so the listeners (the table's) get the new value.
 */
public class EditorField extends TextInput {

    public EditorField() {
        super();
    }

    public Object getValue() {
        return getText();
    }

    public void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }

    /**
     * Committing after the phone's text box passes the accepted text straight to the table's
     * listeners.
     */
    void onNativeText(String value) {
        super.onNativeText(value);
        commit();
    }
}
