/**
 * Model of a list where several items can be selected at once.
 */
public class MultiSelectModel extends ListModel {

    private final java.util.Vector selection = new java.util.Vector();

    public boolean isSelected(Object item) {
        return selection.contains(item);
    }

    public void setSelected(Object item, boolean selected) {
        if (selected) {
            // Each item is held at most once, so one removeElement is enough to clear it.
            if (!selection.contains(item)) {
                selection.addElement(item);
            }
        } else {
            selection.removeElement(item);
        }
    }
}
