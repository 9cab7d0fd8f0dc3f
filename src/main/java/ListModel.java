/*
 * Keeps list items in a Vector together with one selected index, and tells two separate sets of
 * listeners about changes. addItem, removeAt and removeAll pass model listeners an index plus 0
 * for an add or 1 for a removal. The many alias methods all forward to these few. Selection
 * listeners are only told through setSelectedIndex, which removeAt calls when it has to clamp.
 */
import java.util.Vector;

/**
 * Items of a ListComponent with the selected index. Listeners are told of changes: model
 * listeners (CoordinateListener) get the change type and index, selection listeners
 * (CommandListener) the old and the new selected index.
 */
public class ListModel implements ObservableList {

    private final Vector items;
    /**
     * Starts at 0 even while the model is empty, so readers must check it against getSize, as
     * ListComponent.getSelectedItem does.
     */
    private int selectedIndex = 0;
    private final EventDispatcher2 modelListeners = new EventDispatcher2();
    private final EventDispatcher2 selectionListeners = new EventDispatcher2();

    public ListModel() {
        items = new Vector();
    }

    public ListModel(Object[] initial) {
        items = new Vector();
        if (initial != null) {
            for (int i = 0; i < initial.length; i++) {
                items.addElement(initial[i]);
            }
        }
    }

    public Object getItemAt(int index) {
        // An index out of range gives null instead of throwing, so null cannot tell a gap from a
        // stored null item.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.elementAt(index);
    }

    public Object getElementAt(int index) {
        return getItemAt(index);
    }

    public Object getItem(int index) {
        return getItemAt(index);
    }

    public int getSize() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    public int size() {
        return items.size();
    }

    public int capacity() {
        return items.capacity();
    }

    public void addItem(Object item) {
        items.addElement(item);
        // The event carries the new item's position: the third add fires index 2 with type 0.
        modelListeners.fireIntEvent(items.size() - 1, 0);
    }

    public void add(Object item) {
        addItem(item);
    }

    public void addKey(Object item) {
        addItem(item);
    }

    public void removeAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.removeElementAt(index);
        modelListeners.fireIntEvent(index, 1);
        // Clamps the selection to the last item. With 5 items and selection 4, removing index 4
        // moves it to 3 and fires 4 to 3; emptying the list sets -1.
        if (selectedIndex >= items.size()) {
            setSelectedIndex(items.size() - 1);
        }
    }

    public void removeAll() {
        items.removeAllElements();
        // Resetting the field directly means selection listeners hear nothing; model listeners get
        // index -1 with type 1.
        selectedIndex = 0;
        modelListeners.fireIntEvent(-1, 1);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // Setting the same index fires nothing, and no bounds check is made, so any int is stored.
        if (old != index) {
            selectionListeners.fireIntPairEvent(old, index);
        }
    }

    public void addModelListener(CoordinateListener listener) {
        modelListeners.addListener(listener);
    }

    public void removeModelListener(CoordinateListener listener) {
        modelListeners.removeListener(listener);
    }

    public void addListener(CoordinateListener listener) {
        addModelListener(listener);
    }

    public void removeListener(CoordinateListener listener) {
        removeModelListener(listener);
    }

    public void addSelectionListener(CommandListener listener) {
        selectionListeners.addListener(listener);
    }

    public void removeSelectionListener(CommandListener listener) {
        selectionListeners.removeListener(listener);
    }

    public void addObserver(CommandListener observer) {
        addSelectionListener(observer);
    }

    public void removeObserver(CommandListener observer) {
        removeSelectionListener(observer);
    }
}
