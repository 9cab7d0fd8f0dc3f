/**
 * A window holding one list (FileListView) plus soft keys: the menus, settings lists and
 * choosers. The type number selects the list's look.
 */
public class ListBase extends BrowserWindow implements Page {
    private final int type;

    public ListBase(MainApp app, int type) {
        super(app);
        this.type = type;
        throw new RuntimeException("GAP: ListBase.<init>");
    }

    public int getType() {
        return type;
    }

    public MainApp getApp() {
        return getController();
    }

    /** The list widget. */
    public FileListView getListView() {
        throw new RuntimeException("GAP: ListBase.getListView");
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

    public GroupItem getSelectedItem() {
        throw new RuntimeException("GAP: ListBase.getSelectedItem");
    }

    public ToolItem getSelection() {
        throw new RuntimeException("GAP: ListBase.getSelection");
    }

    public void select(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.select");
    }

    public void setFocus(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.setFocus");
    }

    public void addTitle(String title) {
        throw new RuntimeException("GAP: ListBase.addTitle");
    }

    public void addCommand(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.addCommand");
    }

    public void addToolItem(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.addToolItem");
    }

    public void clearButtons() {
        throw new RuntimeException("GAP: ListBase.clearButtons");
    }

    public void setDefaultItem(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.setDefaultItem");
    }

    public void setLeftCommand(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.setLeftCommand");
    }

    public void setRightCommand(ToolItem item) {
        throw new RuntimeException("GAP: ListBase.setRightCommand");
    }

    public void close() {
        throw new RuntimeException("GAP: ListBase.close");
    }

    public ListModel getModel() {
        throw new RuntimeException("GAP: ListBase.getModel");
    }

    public void clearItems() {
        throw new RuntimeException("GAP: ListBase.clearItems");
    }

    public void rebuild() {
        throw new RuntimeException("GAP: ListBase.rebuild");
    }

    public void addButton(SoftKey key) {
        throw new RuntimeException("GAP: ListBase.addButton");
    }

    public void setDefaultButton(SoftKey key) {
        throw new RuntimeException("GAP: ListBase.setDefaultButton");
    }

    public void setSelectedButton(SoftKey key) {
        throw new RuntimeException("GAP: ListBase.setSelectedButton");
    }

    public void setKeyHandler(KeyHandler handler) {
        throw new RuntimeException("GAP: ListBase.setKeyHandler");
    }

    /** The same as setListener. */
    public void setCommandListener(Listener2 listener) {
        setListener(listener);
    }

    /** Told when the screen size changes. */
    public void onResize(int w, int h) {
        throw new RuntimeException("GAP: ListBase.onResize");
    }

    public void setVertical(boolean vertical) {
        throw new RuntimeException("GAP: ListBase.setVertical");
    }
}
