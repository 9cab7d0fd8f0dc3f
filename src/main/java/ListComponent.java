import java.util.Vector;

/**
 * Scrolling list of items drawn through a CellRenderer. The items live in a ListModel; the list
 * keeps the selection mode, the commands fired on the items and its listeners.
 */
public class ListComponent extends StatusEvent {

    private ListModel model;
    private CellRenderer renderer;
    private Vector listeners = new Vector();
    private Vector statusListeners = new Vector();
    private ActionListener actionListener;
    private Listener2 commandListener;
    private Widget fireCommand;
    private Widget selectCommand;
    private Widget statusItem;
    private StatusEvent nextFocusUp;
    private StatusEvent nextFocusDown;
    private StatusEvent nextFocusLeft;
    private StatusEvent nextFocusRight;
    private boolean markingEnabled = false;
    private int selectionMode = 0;
    private boolean smoothScrolling = false;
    private boolean wrapAround = false;
    private boolean scrollToSelected = true;
    private boolean changed = false;
    private boolean traversable = false;
    private int fixedSelection = 0;
    private int itemGap = 2;

    public ListComponent() {
        this(new ListModel());
    }

    public ListComponent(ListModel model) {
        this.model = model;
    }

    public ListModel getModel() {
        return model;
    }

    public void setModel(ListModel model) {
        this.model = model;
        setChanged(true);
    }

    public void addItem(Object item) {
        model.addItem(item);
    }

    public void add(Object item) {
        model.addItem(item);
    }

    public int getItemCount() {
        return model.getSize();
    }

    public int getSize() {
        return model.getSize();
    }

    public int size() {
        return model.getSize();
    }

    public int getCount() {
        return model.getSize();
    }

    /**
     * Ends a batch of addItem calls: the list lays itself out again.
     */
    public void commit() {
        setChanged(true);
        repaint();
    }

    public int getSelectedIndex() {
        return model.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        model.setSelectedIndex(index);
    }

    public Object getSelectedItem() {
        int index = model.getSelectedIndex();
        if (index < 0 || index >= model.getSize()) {
            return null;
        }
        return model.getItemAt(index);
    }

    public Object getFocusItem() {
        return getSelectedItem();
    }

    public CellRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(CellRenderer renderer) {
        this.renderer = renderer;
    }

    public void setCellRenderer(CellRenderer renderer) {
        this.renderer = renderer;
    }

    public void addListener(ListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(ListListener listener) {
        listeners.removeElement(listener);
    }

    public Vector getListeners() {
        return listeners;
    }

    public void addStatusListener(StatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.addElement(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.removeElement(listener);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setCommandListener(Listener2 listener) {
        this.commandListener = listener;
    }

    public Listener2 getCommandListener() {
        return commandListener;
    }

    public void setFireCommand(Widget command) {
        this.fireCommand = command;
    }

    public Widget getFireCommand() {
        return fireCommand;
    }

    public void setSelectCommand(Widget command) {
        this.selectCommand = command;
    }

    public Widget getSelectCommand() {
        return selectCommand;
    }

    public void setStatusItem(Widget item) {
        this.statusItem = item;
    }

    public Widget getStatusItem() {
        return statusItem;
    }

    public void setNextFocusUp(StatusEvent c) {
        this.nextFocusUp = c;
    }

    public void setNextFocusDown(StatusEvent c) {
        this.nextFocusDown = c;
    }

    public void setNextFocusLeft(StatusEvent c) {
        this.nextFocusLeft = c;
    }

    public void setNextFocusRight(StatusEvent c) {
        this.nextFocusRight = c;
    }

    public void setMarkingEnabled(boolean enabled) {
        this.markingEnabled = enabled;
    }

    public boolean isMarkingEnabled() {
        return markingEnabled;
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSmoothScrolling(boolean smooth) {
        this.smoothScrolling = smooth;
    }

    public void setWrapAround(boolean wrap) {
        this.wrapAround = wrap;
    }

    public boolean isWrapAround() {
        return wrapAround;
    }

    public void setScrollToSelected(boolean scroll) {
        this.scrollToSelected = scroll;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setTraversable(boolean traversable) {
        this.traversable = traversable;
    }

    public int getFixedSelection() {
        return fixedSelection;
    }

    public void setFixedSelection(int fixedSelection) {
        this.fixedSelection = fixedSelection;
    }

    public int getItemGap() {
        return itemGap;
    }

    public void setItemGap(int itemGap) {
        this.itemGap = itemGap;
    }

    /**
     * Index of the item under the point, or -1 when no item is there.
     */
    public int getIndexAt(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.getIndexAt");
    }

    public boolean contains(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.contains");
    }

    public int getScrollOffset() {
        throw new RuntimeException("GAP: ListComponent.getScrollOffset");
    }

    public void handlePress(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.handlePress");
    }

    public void handleDrag(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.handleDrag");
    }

    public void handleRelease(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.handleRelease");
    }

    public void pointerPressed(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.pointerPressed");
    }

    public void pointerReleased(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.pointerReleased");
    }

    public void pointerDragged(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.pointerDragged");
    }

    protected void pointerLongPressed(int x, int y) {
        throw new RuntimeException("GAP: ListComponent.pointerLongPressed");
    }

    public void keyPressed(int code) {
        throw new RuntimeException("GAP: ListComponent.keyPressed");
    }

    public void keyReleased(int code) {
        throw new RuntimeException("GAP: ListComponent.keyReleased");
    }

    protected void keyLongPressed(int code) {
        throw new RuntimeException("GAP: ListComponent.keyLongPressed");
    }

    public void keyRepeated(int code) {
        throw new RuntimeException("GAP: ListComponent.keyRepeated");
    }

    /**
     * Fires the list's action for the selected item.
     */
    protected void performAction() {
        throw new RuntimeException("GAP: ListComponent.performAction");
    }

    public boolean animate() {
        throw new RuntimeException("GAP: ListComponent.animate");
    }

    public void paint(Canvas c) {
        throw new RuntimeException("GAP: ListComponent.paint");
    }

    protected boolean hasScrollbar() {
        throw new RuntimeException("GAP: ListComponent.hasScrollbar");
    }
}
