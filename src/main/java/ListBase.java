/**
 * A window holding one list (FileListView) plus soft keys: the menus, settings lists and
 * choosers. The type number selects the list's look. A row fired in the list runs the window's
 * select command: the plain (not flat) item given as its default or back command.
 */
public class ListBase extends BrowserWindow implements Page, GroupItem {
    private final int type;
    private final FileListView list;
    private KeyHandler keyHandler = null;
    private boolean vertical = false;

    public ListBase(MainApp app, int type) {
        super(app);
        this.type = type;
        // The cast picks the FileListView constructor that takes a Bitmap.
        list = new FileListView((Bitmap) null);
        // The list starts with a placeholder row; a fresh model drops it.
        list.setModel(new ListModel());
        addComponent("Center", list);
    }

    public int getType() {
        return type;
    }

    public MainApp getApp() {
        return getController();
    }

    /** The list widget. */
    public FileListView getListView() {
        return list;
    }

    public FileListView getList() {
        return getListView();
    }

    public FileListView getItems() {
        return getListView();
    }

    public FileListView getItemList() {
        return getListView();
    }

    /** The window itself: its selected value is the selected row. */
    public GroupItem getSelectedItem() {
        return this;
    }

    public Object getSelectedValue() {
        return list.getSelectedItem();
    }

    /** The selected row as an item whose index is the row's index (-1 when none). */
    public ToolItem getSelection() {
        Object selected = list.getSelectedItem();
        ToolItem item = new ToolItem(selected == null ? "" : selected.toString());
        // A new item on every call, so changing it does not change the list's selection.
        item.setIndex(selected == null ? -1 : list.getSelectedIndex());
        return item;
    }

    /** Marks the item as the selected soft key. */
    public void select(ToolItem item) {
        if (item != null) {
            item.setSelected(true);
        }
    }

    public void setFocus(ToolItem item) {
        select(item);
    }

    public void addTitle(String title) {
        setTitle(title);
    }

    public void addCommand(ToolItem item) {
        super.addCommand((Widget) item);
    }

    public void addToolItem(ToolItem item) {
        addCommand(item);
    }

    public void clearButtons() {
        removeAllCommands();
    }

    public void setDefaultItem(ToolItem item) {
        setDefaultCommand(item);
    }

    public void setDefaultCommand(Widget cmd) {
        super.setDefaultCommand(cmd);
        // Default and back command both go to setSelectCommand. When both are plain ToolItems, the
        // one set later becomes the select command.
        setSelectCommand(cmd);
    }

    public void setBackCommand(Widget cmd) {
        super.setBackCommand(cmd);
        setSelectCommand(cmd);
    }

    /** A flat item is the back key; any other item becomes the command of a fired row. */
    private void setSelectCommand(Widget cmd) {
        // Widgets that are not ToolItems never become the select command.
        if (cmd instanceof ToolItem && !((ToolItem) cmd).isFlat()) {
            list.setSelectCommand(cmd);
        }
    }

    public void setLeftCommand(ToolItem item) {
        setDefaultCommand(item);
    }

    public void setRightCommand(ToolItem item) {
        setBackCommand(item);
    }

    /** Shows this list again, closing the window above it. */
    public void close() {
        showWindow();
    }

    public ListModel getModel() {
        return list.getModel();
    }

    public void clearItems() {
        list.getModel().removeAll();
    }

    /** Drops the soft keys before they are added again. */
    public void rebuild() {
        clearButtons();
        // Lays the window out again once the soft keys are gone.
        revalidate();
    }

    public void addButton(SoftKey key) {
        addCommand(key);
    }

    public void setDefaultButton(SoftKey key) {
        setDefaultCommand(key);
    }

    public void setSelectedButton(SoftKey key) {
        select(key);
    }

    /** The handler of the window's commands and keys. */
    public void setKeyHandler(KeyHandler handler) {
        this.keyHandler = handler;
        // The handler also becomes the window's listener, so it receives the commands as well as
        // the keys.
        setListener(handler);
    }

    public KeyCodes getKeyHandler() {
        // Falls back to the inherited handler until a non-null handler is set; setKeyHandler(null)
        // restores the fallback.
        return keyHandler != null ? keyHandler : super.getKeyHandler();
    }

    /** The same as setListener. */
    public void setCommandListener(Listener2 listener) {
        setListener(listener);
    }

    /** Told when the screen size changes. */
    public void onResize(int w, int h) {
        super.onResize(w, h);
    }

    /** Lays the soft keys out in a column (a menu with an open session) or in a row. */
    public void setVertical(boolean vertical) {
        // Only stored here; it is read back through isVertical.
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }
}
