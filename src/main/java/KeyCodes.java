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

    /**
     * This is the default of the right soft key. Subclasses may set other codes for left, right,
     * back and menu.
     */
    protected int rightKey = -7;

    protected int backKey = -11;

    protected int menuKey = -12;

    private final Vector items = new Vector();
    private ToolItem backItem;
    private ToolItem clearItem;
    private ToolItem selectItem;
    private Screen parentScreen;
    /**
     * When set, a single clear press is swallowed so it does not go back.
     */
    private boolean clearPending = false;
    /** The soft key held down, drawn pressed until it is released. */
    private int pressedKey = 0;

    public KeyCodes() {
        super();
    }

    /**
     * 0: soft keys only, 1: one menu item, 2 and more: items go to a menu. The items fit on the
     * soft keys when there is one, or two and no back item; otherwise the left key opens a menu.
     */
    public int getDisplayMode() {
        // The shown code returns only 0 or 2. For example, three items, or two items plus a back
        // item, give 2, and the left key then opens the menu.
        int count = items.size();
        if (count == 0 || count == 1 || (count == 2 && backItem == null)) {
            return 0;
        }
        return 2;
    }

    /** The item on the left soft key, null when that key opens the menu. */
    public Widget getLeftItem() {
        if (getDisplayMode() == 0 && items.size() > 0) {
            return (Widget) items.elementAt(0);
        }
        return null;
    }

    /** The back item, or else the second item when both fit on the soft keys. */
    public Widget getRightItem() {
        // The back item wins over a second item.
        if (backItem != null) {
            return backItem;
        }
        if (getDisplayMode() == 0 && items.size() == 2) {
            return (Widget) items.elementAt(1);
        }
        return null;
    }

    public Widget getSelectItem() {
        return selectItem;
    }

    public void addItem(Widget item) {
        // Null and duplicate items are ignored. A duplicate would show twice in the menu.
        if (item != null && !items.contains(item)) {
            items.addElement(item);
            repaint();
        }
    }

    public void removeItem(Widget item) {
        // This repaints even when the item was not present.
        items.removeElement(item);
        repaint();
    }

    public void resetItems() {
        items.removeAllElements();
        repaint();
    }

    public int getItemCount() {
        return items.size();
    }

    public void setBackItem(ToolItem item) {
        backItem = item;
        repaint();
    }

    public void setClearItem(ToolItem item) {
        clearItem = item;
    }

    /**
     * The item fired by the select (fire) key.
     */
    public void setSelectCommand(ToolItem item) {
        selectItem = item;
        repaint();
    }

    public void setParentScreen(Screen screen) {
        parentScreen = screen;
    }

    /**
     * Marks that the next clear key press clears the input instead of going back.
     */
    public void setClearPending(boolean pending) {
        clearPending = pending;
    }

    /**
     * Shows the items in a list over the screen; choosing one closes the list and fires it.
     */
    public void openMenu() {
        // With no items there is no menu.
        if (items.size() == 0) {
            return;
        }
        ListComponent list = createLayout(items);
        PopupDialog menu = new PopupDialog(Messages.get(56));
        menu.setLayout(new Gap());
        menu.addComponent("Center", list);
        list.setActionListener(new MenuChoice(this, list));
        // The cancel item is the menu's back command, so back closes the menu without firing
        // anything.
        ToolItem cancel = new ToolItem(Messages.get(27));
        menu.setBackCommand(cancel);
        menu.show();
        // The list takes focus after show, so the keys move in the list rather than on the screen.
        list.requestFocus();
    }

    /** Press feedback for a soft key. */
    public void onPrepareItem(int keyCode) {
        pressedKey = keyCode;
        repaint();
    }

    /**
     * Runs what the key stands for: the left key fires its item or opens the menu, right and
     * back fire the back item, the menu key opens the menu, clear fires the clear item (unless a
     * clear is pending for the input), and fire runs the select item.
     */
    public void onItemClicked(int keyCode) {
        // The press feedback is cleared before the item runs, even when nothing fires.
        pressedKey = 0;
        repaint();
        Widget item = null;
        if (keyCode == leftKey) {
            // With the items in a menu, the left key opens it and never fires an item.
            if (getDisplayMode() > 1) {
                openMenu();
                return;
            }
            item = getLeftItem();
        } else if (keyCode == rightKey || keyCode == backKey) {
            item = getRightItem();
        } else if (keyCode == menuKey) {
            openMenu();
            return;
        } else if (keyCode == KEY_DELETE) {
            // The pending flag eats just this one press and is then reset.
            if (clearPending) {
                clearPending = false;
                return;
            }
            // Without a clear item, clear acts like back.
            item = clearItem != null ? clearItem : backItem;
        } else if (Device.getInstance().getGameAction(keyCode) == 8) {
            item = selectItem;
        }
        fire(item, keyCode);
    }

    /** The item handles the event first; unless it consumed it, the screen gets the item. */
    void fire(Widget item, int keyCode) {
        // A key with no item does nothing, including a right key when there is neither a back item
        // nor a second item.
        if (item == null) {
            return;
        }
        Event event = new Event(item, keyCode);
        item.handleEvent(event);
        // The screen gets the item only if the item left the event unconsumed and a screen has
        // been set.
        if (!event.isConsumed() && parentScreen != null) {
            parentScreen.dispatchItem(item);
        }
    }

    /** A tap on the left, middle or right third acts as that soft key. */
    public void pointerPressed(int x, int y) {
        onPrepareItem(keyAt(x));
    }

    public void pointerReleased(int x, int y) {
        // A release outside the bar cancels the press without firing.
        if (contains(x, y)) {
            onItemClicked(keyAt(x));
        } else {
            pressedKey = 0;
            repaint();
        }
    }

    private int keyAt(int x) {
        // Math.max keeps a zero-width bar from dividing by zero. For example, on a 240-wide bar a
        // tap 100 px in gives 300 / 240 = 1, the middle; 170 px in gives 2, the right. Taps left
        // of the bar give the left key.
        int third = (x - getAbsoluteX()) * 3 / Math.max(1, getWidth());
        if (third <= 0) {
            return leftKey;
        }
        // The middle third sends the device's key code for game action 8.
        return third >= 2 ? rightKey : Device.getInstance().getKeyCode(8);
    }

    /** The size of the bar: one line of text and the padding. */
    protected Rect getInsets() {
        // For example, a 16 px font with paddings of 2 and 2 gives 16 + 2 + 2 + 4 = 24 px.
        EventData style = getStyle();
        return new Rect(0, style.getFont().getHeight() + style.getPadding(0) + style.getPadding(2) + 4);
    }

    protected Rect createView() {
        return getInsets();
    }

    private static String labelOf(Widget item) {
        if (item == null) {
            // A missing item shows as an empty label, which drawLabel skips.
            return "";
        }
        return item instanceof ToolItem ? ((ToolItem) item).getLabel() : item.getName();
    }

    /**
     * The left, select and right labels on the bar; a held key is drawn in the selected style.
     */
    public void paint(Canvas g) {
        // A bar with no height draws nothing.
        if (getHeight() <= 0) {
            return;
        }
        EventData style = getStyle();
        Font font = style.getFont();
        int y = getY() + (getHeight() - font.getHeight()) / 2;
        int pad = 2 + style.getPadding(1);
        // In menu mode the left label is the menu title, not an item.
        String left = getDisplayMode() > 1 ? Messages.get(56) : labelOf(getLeftItem());
        String right = labelOf(getRightItem());
        String middle = labelOf(selectItem);
        g.setFont(font);
        // The != 0 test keeps a key code of 0 from drawing as pressed while nothing is held.
        drawLabel(g, left, getX() + pad, y, pressedKey != 0 && pressedKey == leftKey);
        // centred, but never over the left label
        int middleX = Math.max(getX() + pad + font.stringWidth(left) + 2 * pad, getX() + (getWidth() - font.stringWidth(middle)) / 2);
        // For example, at x 0 with pad 4, a left label 30 wide, a middle label 40 wide and a bar
        // 240 wide: max(42, 100) = 100. A left label 120 wide pushes the middle to 132.
        drawLabel(g, middle, middleX, y, false);
        // The right label is right-aligned, pad pixels in from the edge.
        drawLabel(g, right, getX() + getWidth() - pad - font.stringWidth(right), y,
                pressedKey != 0 && (pressedKey == rightKey || pressedKey == backKey));
    }

    private void drawLabel(Canvas g, String text, int x, int y, boolean pressed) {
        if (text == null || text.length() == 0) {
            return;
        }
        EventData style = pressed ? getSelectedStyle() : getUnselectedStyle();
        if (pressed) {
            g.setColor(style.getBgColor());
            // The highlight reaches 2 px beyond the text on each side and covers the full bar
            // height.
            g.fillRect(x - 2, getY(), style.getFont().stringWidth(text) + 4, getHeight());
        }
        g.setColor(style.getFgColor());
        g.drawString(text, x, y);
    }

    /**
     * Builds the list that the menu shows for the given items.
     */
    protected ListComponent createLayout(Vector items) {
        ListComponent list = new ListComponent();
        for (int i = 0; i < items.size(); i++) {
            list.addItem(items.elementAt(i));
        }
        // The menu list uses the default cell renderer.
        list.setRenderer(new DefaultCellRenderer(false));
        return list;
    }

    /**
     * Fire on the menu list: the menu closes and the chosen item fires on the screen.
     */
    static class MenuChoice implements ActionListener {
        private final KeyCodes bar;
        private final ListComponent list;

        MenuChoice(KeyCodes bar, ListComponent list) {
            this.bar = bar;
            this.list = list;
        }

        public void onAction(Event event) {
            Object item = list.getSelectedItem();
            // The menu closes before the item fires, so the item acts on the screen beneath. The
            // key code -1 marks a menu choice.
            Device.getInstance().closeMenu();
            if (item instanceof Widget) {
                bar.fire((Widget) item, -1);
            }
        }
    }
}
