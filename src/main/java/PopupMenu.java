/**
 * A menu of labels laid over a terminal view. Choosing an entry sends an event whose source is
 * getSelectedId() to the listener.
 */
public class PopupMenu extends Panel implements ActionListener {

    private final MainApp app;
    private final String[] labels;
    private final ListComponent view;
    private Listener2 listener;
    /**
     * -1 until an entry is fired; any index outside the labels reads as no label.
     */
    private int selectedIndex = -1;

    public PopupMenu(MainApp app, String[] labels) {
        super(new Gap());
        this.app = app;
        this.labels = labels;
        this.view = new ListComponent(new ListModel(labels));
        this.view.setRenderer(new DefaultCellRenderer(false));
        this.view.setActionListener(this);
        addComponent("Center", this.view);
    }

    public void setListener(Listener2 listener) {
        this.listener = listener;
    }

    /**
     * Fire on an entry chooses it and tells the listener.
     */
    public void onAction(Event event) {
        // Read from the list only on fire, so moving the selection alone does not change it.
        selectedIndex = view.getSelectedIndex();
        if (listener != null) {
            // The event's source is the list view, not this panel; listeners compare it with
            // getSelectedId().
            listener.onEvent(new Event(getSelectedId()));
        }
    }

    /**
     * The source of the events this menu sends: its list.
     */
    public Object getSelectedId() {
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The label of the chosen entry, null when none is chosen.
     */
    public String getSelectedLabel() {
        // Guards both -1 and an index past the labels.
        return selectedIndex >= 0 && selectedIndex < labels.length ? labels[selectedIndex] : null;
    }

    /**
     * The list component that shows the entries and takes the focus.
     */
    public StatusEvent getView() {
        return view;
    }
}
