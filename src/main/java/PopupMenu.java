/**
 * A menu of labels laid over a terminal view. Choosing an entry sends an event whose source is
 * getSelectedId() to the listener.
 */
public class PopupMenu extends Panel {

    private final MainApp app;
    private final String[] labels;
    private Listener2 listener;
    private int selectedIndex = -1;

    public PopupMenu(MainApp app, String[] labels) {
        this.app = app;
        this.labels = labels;
        throw new RuntimeException("GAP: PopupMenu.<init>");
    }

    public void setListener(Listener2 listener) {
        this.listener = listener;
    }

    /**
     * The source of the events this menu sends.
     */
    public Object getSelectedId() {
        throw new RuntimeException("GAP: PopupMenu.getSelectedId");
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The label of the chosen entry, null when none is chosen.
     */
    public String getSelectedLabel() {
        return selectedIndex >= 0 && selectedIndex < labels.length ? labels[selectedIndex] : null;
    }

    /**
     * The list component that shows the entries and takes the focus.
     */
    public StatusEvent getView() {
        throw new RuntimeException("GAP: PopupMenu.getView");
    }
}
