/**
 * The form of a key macro: its name, the keys (with \e, \a and \c escapes) and whether Enter is
 * sent after them.
 */
public class SettingsPanel extends OptionForm {

    private final TerminalContainer container;
    private final String key;
    private final String[] values;
    private boolean editable = true;
    private boolean showHeader;
    private final StatusEvent nameField;
    private final StatusEvent keysField;
    private final StatusEvent enterToggle;

    /**
     * values[0] holds the keys and values[1] is "1" when Enter is sent; a key of length 0 or 1
     * marks a new macro.
     */
    public SettingsPanel(TerminalContainer container, MainApp app, BrowserWindow dialog, String key, String[] values) {
        super(app, dialog);
        this.container = container;
        this.key = key;
        this.values = values;
        // The name of a stored macro is its key, so only a new macro gets an editable name.
        this.nameField = addTextField(Messages.getInstance().getString(155), false, false, true, "", null);
        ((MessageHandler) nameField).getTextField().setEditable(key.length() <= 1);
        this.keysField = addTextField("Keys", false, false, false, "\\e or \\a: ESC, \\c: the next key as control key", null);
        this.enterToggle = addToggle("Send Enter", "Enter is sent after the keys.", null);
        // A new macro starts with an empty name; a stored one shows its key.
        setText(nameField, key.length() <= 1 ? "" : key);
        setText(keysField, values[0]);
        // Any value other than "1" leaves the toggle off.
        setChecked(enterToggle, values[1].equals("1"));
    }

    public String getMacroName() {
        return getText(nameField);
    }

    public String getKeys() {
        // The keys come back as typed; the \e, \a and \c escapes stay in the text.
        return ((MessageHandler) keysField).getTextField().getText();
    }

    public boolean isEnterSent() {
        return isChecked(enterToggle);
    }

    /**
     * Whether the macro name may be changed.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
