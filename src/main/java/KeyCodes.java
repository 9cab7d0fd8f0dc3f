import java.util.Vector;

/**
 * The soft key bar of a screen: the items shown on the left, right and select keys, the menu that
 * holds the rest, and the key codes of the special keys.
 */
public class KeyCodes extends Panel {

    /** Key code of the menu key, also sent by the terminal title item. */
    public static final int KEY_MENU = -6;

    /** Key code the terminal sends for its placeholder item. */
    public static final int KEY_PLACEHOLDER = -7;

    /** Key code of the escape key. */
    public static final int KEY_ESCAPE = 27;

    /** Key code of the clear/delete key. */
    public static final int KEY_DELETE = -8;

    /** Key code of the alternate backspace key. */
    public static final int KEY_BACKSPACE_ALT = -16;

    /** Soft key codes this bar reacts to. */
    protected int leftKey = -6;

    protected int rightKey = -7;

    protected int backKey = -11;

    protected int menuKey = -12;

    public KeyCodes() {
        super();
    }

    /**
     * 0: soft keys only, 1: one menu item, 2 and more: items go to a menu.
     */
    public int getDisplayMode() {
        throw new RuntimeException("GAP: KeyCodes.getDisplayMode");
    }

    public Widget getLeftItem() {
        throw new RuntimeException("GAP: KeyCodes.getLeftItem");
    }

    public Widget getRightItem() {
        throw new RuntimeException("GAP: KeyCodes.getRightItem");
    }

    public Widget getSelectItem() {
        throw new RuntimeException("GAP: KeyCodes.getSelectItem");
    }

    public void addItem(Widget item) {
        throw new RuntimeException("GAP: KeyCodes.addItem");
    }

    public void removeItem(Widget item) {
        throw new RuntimeException("GAP: KeyCodes.removeItem");
    }

    public void resetItems() {
        throw new RuntimeException("GAP: KeyCodes.resetItems");
    }

    public void setBackItem(ToolItem item) {
        throw new RuntimeException("GAP: KeyCodes.setBackItem");
    }

    public void setClearItem(ToolItem item) {
        throw new RuntimeException("GAP: KeyCodes.setClearItem");
    }

    /**
     * The item fired by the select (fire) key.
     */
    public void setSelectCommand(ToolItem item) {
        throw new RuntimeException("GAP: KeyCodes.setSelectCommand");
    }

    public void setParentScreen(Screen screen) {
        throw new RuntimeException("GAP: KeyCodes.setParentScreen");
    }

    /**
     * Marks that the next clear key press clears the input instead of going back.
     */
    public void setClearPending(boolean pending) {
        throw new RuntimeException("GAP: KeyCodes.setClearPending");
    }

    public void openMenu() {
        throw new RuntimeException("GAP: KeyCodes.openMenu");
    }

    public void refreshLayout() {
        throw new RuntimeException("GAP: KeyCodes.refreshLayout");
    }

    public void onPrepareItem(int keyCode) {
        throw new RuntimeException("GAP: KeyCodes.onPrepareItem");
    }

    public void onItemClicked(int keyCode) {
        throw new RuntimeException("GAP: KeyCodes.onItemClicked");
    }

    protected Rect getInsets() {
        throw new RuntimeException("GAP: KeyCodes.getInsets");
    }

    /**
     * Builds the list that the menu shows for the given items.
     */
    protected ListComponent createLayout(Vector items) {
        throw new RuntimeException("GAP: KeyCodes.createLayout");
    }
}
