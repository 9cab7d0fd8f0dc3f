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

    public SettingsPanel(TerminalContainer container, MainApp app, BrowserWindow dialog, String key, String[] values) {
        super(app, dialog);
        this.container = container;
        this.key = key;
        this.values = values;
        throw new RuntimeException("GAP: SettingsPanel.<init>");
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
