import java.util.Vector;

/**
 * A choice control: a label and a list of strings, one selected.
 */
public class ChoiceList extends StatusEvent {
    /** Told when the selection changes (set directly by StatusPanel). */
    Listener2 listener;
    private final String label;
    private final Vector items = new Vector();
    private int selected = -1;
    private CommandListener commandListener = null;

    protected ChoiceList(String label) {
        this.label = label;
    }

    public ChoiceList(MainApp app, EventData style, String label, ToolItem item, Listener2 listener) {
        this.label = label;
        this.listener = listener;
        throw new RuntimeException("GAP: ChoiceList.<init>");
    }

    public String getLabel() {
        return label;
    }

    public void addItem(String item) {
        items.addElement(item);
        if (selected < 0) {
            selected = 0;
        }
    }

    public Object getItemAt(int index) {
        return items.elementAt(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public void removeItemAt(int index) {
        items.removeElementAt(index);
        if (selected >= items.size()) {
            selected = items.size() - 1;
        }
    }

    public int getSelectedIndex() {
        return selected;
    }

    public Object getSelectedItem() {
        return selected < 0 ? null : items.elementAt(selected);
    }

    public void setSelectedIndex(int index) {
        selected = index;
    }

    public void setCommandListener(CommandListener l) {
        commandListener = l;
    }
}
