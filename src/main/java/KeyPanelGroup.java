/**
 * A group of buttons of which one is selected at a time.
 */
public class KeyPanelGroup {
    private java.util.Vector buttons = new java.util.Vector();
    private int selected = -1;

    public KeyPanelGroup() {
    }

    public void add(KeyPanel button) {
        throw new RuntimeException("GAP: KeyPanelGroup.add");
    }

    public void remove(KeyPanel button) {
        throw new RuntimeException("GAP: KeyPanelGroup.remove");
    }

    public int getSelectedIndex() {
        throw new RuntimeException("GAP: KeyPanelGroup.getSelectedIndex");
    }

    public void setSelected(KeyPanel button) {
        throw new RuntimeException("GAP: KeyPanelGroup.setSelected");
    }

    /** Selects item in the group (called by the item's action handler). */
    static void select(KeyPanelGroup group, KeyPanel item) {
        group.setSelected(item);
    }
}
