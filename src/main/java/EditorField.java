/**
 * A cell editor of a table: a component holding the value being edited.
 */
public class EditorField extends StatusEvent {

    public EditorField() {
        throw new RuntimeException("GAP: EditorField.<init>");
    }

    public Object getValue() {
        throw new RuntimeException("GAP: EditorField.getValue");
    }

    public void setValue(Object value) {
        throw new RuntimeException("GAP: EditorField.setValue");
    }
}
