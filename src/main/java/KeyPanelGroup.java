/**
 * A group of buttons of which one is selected at a time.
 */
public class KeyPanelGroup {
    private java.util.Vector buttons = new java.util.Vector();
    private int selected = -1;

    public KeyPanelGroup() {
    }

    /**
     * Adds the button; pressing it selects it in this group.
     */
    public void add(KeyPanel button) {
        // Ignoring null and repeats keeps one selecting handler per button.
        if (button != null && !buttons.contains(button)) {
            buttons.addElement(button);
            button.addListener(new ActionHandler2(this, button));
        }
    }

    public void remove(KeyPanel button) {
        int index = buttons.indexOf(button);
        if (index < 0) {
            return;
        }
        buttons.removeElementAt(index);
        // Indexes after the removed one shift down, so selected follows its button; removing the
        // selected one clears the selection.
        if (selected == index) {
            selected = -1;
        } else if (selected > index) {
            selected--;
        }
    }

    public int getSelectedIndex() {
        return selected;
    }

    /**
     * Makes the button the active one of the group; the others become inactive.
     */
    public void setSelected(KeyPanel button) {
        // A button outside the group gives -1, which leaves every button inactive.
        selected = buttons.indexOf(button);
        for (int i = 0; i < buttons.size(); i++) {
            ((KeyPanel) buttons.elementAt(i)).setActive(i == selected);
        }
    }

    /** Selects item in the group (called by the item's action handler). */
    static void select(KeyPanelGroup group, KeyPanel item) {
        group.setSelected(item);
    }
}
