/**
 * A text row of an OptionForm: a caption, the text field and an optional help button. Every row
 * takes input; a number row takes digits only.
 */
public class MessageHandler extends Field {
    private final TextInputWrapper textField;
    /**
     * Made once and reads the field each time, so it never holds an old copy of the text.
     */
    private final MessageHandler.Value value = new MessageHandler.Value();
    private InfoButton eastPanel = null;

    public MessageHandler(OptionForm form, MainApp app, String caption, boolean editable, boolean password,
            boolean isInteger, String description, Bitmap helpImage, BrowserWindow panel) {
        super(form, new Gap());
        // the password rows (the bookmark forms) pass the third flag
        this.textField = password ? new PasswordInput() : new TextInputWrapper(new InputOwner(), new TextInput());
        textField.setSingleLine(true);
        // The callers pass the number rows (port, sizes) as "editable": the type code 1 that
        // validate parses as an integer.
        if (editable) {
            // The single "123" mode limits the row to digits.
            textField.setInputModes(new String[] { "123" });
        }
        LabelComponent label = new LabelComponent(caption);
        // The caption takes no focus, so focus goes to the text field and the help button.
        label.setFocusable(false);
        place("North", label);
        place("Center", textField);
        // Without a description no help button is made, as for the other rows.
        if (description != null) {
            eastPanel = new InfoButton(app, app.getBookmarksImage(), "?", new ToolItem("dummy"),
                    new InfoDialog(app, description, helpImage, panel));
            place("East", eastPanel);
        }
        setSelectable(false);
    }

    public StatusEvent getCenterPanel() {
        return textField;
    }

    /**
     * Null when the row was made without a description.
     */
    public StatusEvent getEastPanel() {
        return eastPanel;
    }

    public TextInputWrapper getTextField() {
        return textField;
    }

    /** The text of the row as a value. */
    public MessageHandler.Value getEvent() {
        return value;
    }

    /** A password field: one star per character, and the phone's text box hides the typing. */
    static class PasswordInput extends TextInputWrapper {
        PasswordInput() {
            super(new InputOwner(), new TextInput());
        }

        protected String displayText() {
            StringBuffer stars = new StringBuffer();
            // One star per character keeps the shown text as long as the real text, so the cursor
            // position still fits it.
            for (int i = 0; i < getText().length(); i++) {
                stars.append('*');
            }
            return stars.toString();
        }

        protected int getConstraints() {
            // PASSWORD is added on top of the numeric or any constraint chosen by the field.
            return super.getConstraints() | javax.microedition.lcdui.TextField.PASSWORD;
        }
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
