/**
 * A text row of an OptionForm: a caption, the text field and an optional help button.
 */
public class MessageHandler extends Field {
    private final TextInputWrapper textField;
    private final MessageHandler.Value value = new MessageHandler.Value();

    public MessageHandler(OptionForm form, MainApp app, String caption, boolean editable, boolean allowBlank,
            boolean isInteger, String description, Bitmap helpImage, BrowserWindow panel) {
        super(form, new Gap());
        this.textField = null;
        throw new RuntimeException("GAP: MessageHandler.<init>");
    }

    public StatusEvent getCenterPanel() {
        return textField;
    }

    public TextInputWrapper getTextField() {
        return textField;
    }

    /** The text of the row as a value. */
    public MessageHandler.Value getEvent() {
        return value;
    }

    /** Reads and writes the row's text. */
    public class Value {
        public String getValue() {
            return textField.getText();
        }

        public void setValue(String text) {
            textField.setText(text);
        }
    }
}
