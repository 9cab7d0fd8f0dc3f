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
    /** Time in ms a press counts as a long press. */
    private static final int LONG_PRESS = 800;
    /** Pixels the pointer may move before a press becomes a drag. */
    private static final int DRAG_THRESHOLD = 5;
    /**
     * -1 while this list has not seen the fire key pressed.
     */
    private long keyPressTime = -1;
    private int pressedKey;
    private long pointerPressTime = -1;
    private boolean longDone = false;
    private boolean dragged = false;
    private int pressX;
    /**
     * MIN_VALUE marks no press in progress; handleDrag then starts one itself.
     */
    private int pressY = Integer.MIN_VALUE;
    private int pressScroll;
    /**
     * -1 means no smooth scroll is running. Real targets are never negative because they are
     * clamped to 0 and above.
     */
    private int scrollTarget = -1;

    public ListComponent() {
        this(new ListModel());
    }

    public ListComponent(ListModel model) {
        this.model = model;
        setFocusable(true);
        // the selected row shows the focus, not the list
        getSelectedStyle().setBgColor(getUnselectedStyle().getBgColor());
    }

    public ListModel getModel() {
        return model;
    }

    public void setModel(ListModel model) {
        this.model = model;
        // The new model is taken as it is, including its selected index. The list is only marked
        // for a new layout.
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
        // The model's index can lie outside the items, for example 0 on an empty model or -1 after
        // its only item was removed. It is checked before use.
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
        // A listener already registered is not added twice.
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
     * Height of one row: the preferred height of the cell the renderer gives for the first item
     * (or for the empty list) plus the gap between items.
     */
    protected int getRowHeight() {
        StatusEvent cell = null;
        if (renderer != null) {
            if (model.getSize() > 0) {
                // Every row is taken to be as high as the first item's cell.
                cell = renderer.getCell(this, model.getItemAt(0), 0, false);
            } else {
                cell = renderer.getEmptyCell(this);
            }
        }
        int h = cell != null ? cell.getPreferredHeight() : Font.getDefaultFont().getHeight();
        // Never below 1, so the divisions by the row height in paint and getIndexAt cannot divide
        // by zero. A 18-pixel cell with the default gap gives 20.
        return Math.max(1, h + itemGap);
    }

    private int padTop() {
        return getStyle().getPadding(0);
    }

    private int padBottom() {
        return getStyle().getPadding(2);
    }

    /**
     * The largest scroll position: the rows and the vertical padding less the list's height.
     */
    private int getMaxScroll() {
        int content = padTop() + model.getSize() * getRowHeight() + padBottom();
        // For example, padding 2 at top and bottom, 10 rows of 20 and a height of 120 gives
        // content 204 and a largest scroll of 84.
        return Math.max(0, content - getHeight());
    }

    private void setScroll(int y) {
        setScrollY(Math.max(0, Math.min(y, getMaxScroll())));
    }

    /**
     * Scrolls so that the row at index is fully visible.
     */
    public void scrollToIndex(int index) {
        if (index < 0 || index >= model.getSize() || getHeight() <= 0) {
            return;
        }
        int rowHeight = getRowHeight();
        int top = padTop() + index * rowHeight;
        int bottom = top + rowHeight;
        int target = getScrollY();
        // A row above the view is aligned to the top padding, and a row below it to the bottom
        // padding. Row 5 of 20 pixels with padding 2 has its top at 102 and its bottom at 122. In
        // a 100-pixel list at scroll 0, 122 > 98, so the target is 24.
        if (top - target < padTop()) {
            target = top - padTop();
        } else if (bottom - target > getHeight() - padBottom()) {
            target = bottom - getHeight() + padBottom();
        }
        target = Math.max(0, Math.min(target, getMaxScroll()));
        // A smooth scroll only advances in animate(), so the list registers itself. A list that is
        // not visible jumps at once.
        if (smoothScrolling && isVisible()) {
            scrollTarget = target;
            registerAnimation();
        } else {
            // Clearing the target stops a running smooth scroll from pulling the list back
            // afterwards.
            scrollTarget = -1;
            setScrollY(target);
        }
    }

    /**
     * Moves the selection by delta rows. At either end it wraps around when wrapAround is set,
     * otherwise it hands the focus to the next component on that side, if any, or stays.
     */
    protected void moveSelection(int delta) {
        int count = model.getSize();
        // An empty list has nothing to select, and the focus stays here.
        if (count == 0) {
            return;
        }
        int index = model.getSelectedIndex() + delta;
        if (index < 0 || index >= count) {
            // Wrapping is checked first, so with wrapAround set nextFocusUp and nextFocusDown are
            // never used here.
            StatusEvent next = index < 0 ? nextFocusUp : nextFocusDown;
            if (wrapAround) {
                index = index < 0 ? count - 1 : 0;
            } else if (next != null) {
                // The selection stays where it was when the focus moves away.
                next.requestFocus();
                return;
            } else {
                index = index < 0 ? 0 : count - 1;
            }
        }
        setSelectedIndex(index);
        if (scrollToSelected) {
            scrollToIndex(index);
        }
        repaint();
    }

    /**
     * Runs a command of the list: its own handler first, then, unless consumed, the command
     * listener or else the screen the list is on.
     */
    protected void fireCommand(Widget command, int keyCode) {
        Event event = new Event(command, keyCode);
        // The command sees the event first. Consuming it keeps it from both the listener and the
        // screen.
        command.handleEvent(event);
        if (event.isConsumed()) {
            return;
        }
        if (commandListener != null) {
            commandListener.onEvent(event);
        } else {
            Screen screen = getScreen();
            if (screen != null) {
                screen.dispatchItem(command);
            }
        }
    }

    private void registerAnimation() {
        Screen screen = getScreen();
        if (screen != null) {
            screen.registerAnimatedComponent(this);
        }
    }

    /**
     * Index of the item under the point, or -1 when no item is there.
     */
    public int getIndexAt(int x, int y) {
        if (!contains(x, y)) {
            return -1;
        }
        int offset = y - getAbsoluteY() - padTop();
        if (offset < 0) {
            return -1;
        }
        // All rows are equal in height, so the index is a plain division: offset 45 with 20-pixel
        // rows gives row 2.
        int index = offset / getRowHeight();
        return index < model.getSize() ? index : -1;
    }

    public int getScrollOffset() {
        return getScrollY();
    }

    /**
     * A press that began outside the list: it can only scroll the list.
     */
    public void handlePress(int x, int y) {
        // A drag scrolls relative to this point and this scroll position.
        pressY = y;
        pressScroll = getScrollY();
        dragged = false;
        // Any new touch stops a smooth scroll in progress.
        scrollTarget = -1;
    }

    public void handleDrag(int x, int y) {
        // A drag with no press seen first starts from its own first point.
        if (pressY == Integer.MIN_VALUE) {
            handlePress(x, y);
        }
        // Once the pointer has moved more than DRAG_THRESHOLD pixels the gesture stays a drag,
        // even if it comes back.
        if (dragged || Math.abs(y - pressY) > DRAG_THRESHOLD) {
            dragged = true;
            // Moving up scrolls the content on. A press at y 100 with scroll 40, dragged to y 70,
            // gives scroll 70, clamped to 0..getMaxScroll().
            setScroll(pressScroll - (y - pressY));
            repaint();
        }
    }

    public void handleRelease(int x, int y) {
        pressY = Integer.MIN_VALUE;
        dragged = false;
    }

    /**
     * A press on the list selects the item under it; a drag scrolls; a release on the same item
     * without a drag runs the list's action, and a press held still for a while is a long press.
     */
    public void pointerPressed(int x, int y) {
        handlePress(x, y);
        pointerPressTime = System.currentTimeMillis();
        longDone = false;
        int index = getIndexAt(x, y);
        if (index >= 0) {
            // The press selects at once; the action needs a release on the same row.
            setSelectedIndex(index);
            repaint();
        }
        // Kept so animate can report a long press at the point of the press.
        pressX = x;
        registerAnimation();
    }

    public void pointerReleased(int x, int y) {
        // Read before handleRelease clears the drag flag. A drag or a long press already fired is
        // not a click.
        boolean click = pointerPressTime != -1 && !dragged && !longDone;
        pointerPressTime = -1;
        handleRelease(x, y);
        if (click) {
            int index = getIndexAt(x, y);
            // A release on a different row from the one selected does nothing.
            if (index >= 0 && index == getSelectedIndex()) {
                performAction();
            }
        }
        longDone = false;
    }

    public void pointerDragged(int x, int y) {
        handleDrag(x, y);
    }

    /**
     * A long press on an item fires the fire command (the options of the item).
     */
    protected void pointerLongPressed(int x, int y) {
        // A long press over empty space below the rows does nothing.
        if (fireCommand != null && getIndexAt(x, y) >= 0) {
            fireCommand(fireCommand, -1);
        }
    }

    public void keyPressed(int code) {
        int action = Device.getInstance().getGameAction(code);
        switch (action) {
            case 1:
                moveSelection(-1);
                break;
            case 6:
                moveSelection(1);
                break;
            case 2:
                if (nextFocusLeft != null) {
                    nextFocusLeft.requestFocus();
                }
                break;
            case 5:
                if (nextFocusRight != null) {
                    nextFocusRight.requestFocus();
                }
                break;
            case 8:
                // Action 8 is the fire key. Its press only starts timing: the release runs the
                // action, or animate turns a held key into a long press.
                keyPressTime = System.currentTimeMillis();
                pressedKey = code;
                longDone = false;
                registerAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Releasing the fire key runs the list's action, unless it was held long enough to count as
     * a long press.
     */
    public void keyReleased(int code) {
        // A release whose press this list never saw has keyPressTime -1 and is ignored.
        if (Device.getInstance().getGameAction(code) == 8 && keyPressTime != -1) {
            keyPressTime = -1;
            if (!longDone) {
                performAction();
            }
            longDone = false;
        }
    }

    /**
     * Holding the fire key fires the fire command (the options of the selected item).
     */
    protected void keyLongPressed(int code) {
        if (fireCommand != null && Device.getInstance().getGameAction(code) == 8
                && getSelectedItem() != null) {
            fireCommand(fireCommand, code);
        }
    }

    public void keyRepeated(int code) {
        int action = Device.getInstance().getGameAction(code);
        // Only the actions that move the selection repeat; a held fire key is timed by animate
        // instead.
        if (action == 1 || action == 6) {
            keyPressed(code);
        }
    }

    /**
     * Fires the list's action for the selected item: the action listener gets an event whose
     * source is the status item (or the list), and the select command, when set, is run.
     */
    protected void performAction() {
        // An empty list has no item to act on, so neither the listener nor the select command
        // hears of it.
        if (model.getSize() == 0) {
            return;
        }
        if (actionListener != null) {
            actionListener.onAction(new Event(statusItem != null ? (Object) statusItem : this));
        }
        if (selectCommand != null) {
            fireCommand(selectCommand, -1);
        }
    }

    /**
     * Tells the status listeners when the list gains or loses the focus; a focused list is
     * animated (long presses, smooth scrolling, the type-ahead field of subclasses).
     */
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (focused) {
            registerAnimation();
        }
        for (int i = 0; i < statusListeners.size(); i++) {
            StatusListener l = (StatusListener) statusListeners.elementAt(i);
            if (focused) {
                l.onActive(this);
            } else {
                l.onInactive(this);
            }
        }
    }

    /**
     * Turns a held key or pointer into a long press and moves a smooth scroll on.
     */
    public boolean animate() {
        boolean changed = super.animate();
        long now = System.currentTimeMillis();
        // At most one long press per press: longDone blocks repeats until the next press or
        // release.
        if (keyPressTime != -1 && !longDone && now - keyPressTime >= LONG_PRESS) {
            longDone = true;
            keyLongPressed(pressedKey);
            changed = true;
        }
        // A drag cancels the pointer long press. A press held still for LONG_PRESS ms fires it at
        // the press point.
        if (pointerPressTime != -1 && !longDone && !dragged && now - pointerPressTime >= LONG_PRESS) {
            longDone = true;
            pointerLongPressed(pressX, pressY);
            changed = true;
        }
        if (scrollTarget >= 0) {
            int current = getScrollY();
            // Halves the remaining distance each frame, in either direction. From 0 to 100 the
            // steps land on 50, 75, 87, 93, 96, 97, 98 and 99. The step then rounds to 0 and the
            // scroll snaps to 100, ending the scroll.
            int step = (scrollTarget - current) / 2;
            if (step == 0) {
                setScrollY(scrollTarget);
                scrollTarget = -1;
            } else {
                setScrollY(current + step);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Paints the visible rows through the renderer, in the list's own coordinates (the caller has
     * moved the origin by the scroll position), then the scroll bar.
     */
    public void paint(Canvas c) {
        if (renderer == null) {
            return;
        }
        EventData style = getStyle();
        int left = getX() + style.getPadding(isRTL(), 1);
        int width = getWidth() - style.getPadding(isRTL(), 1) - style.getPadding(isRTL(), 3);
        int top = getY() + padTop();
        int rowHeight = getRowHeight();
        int count = model.getSize();
        if (count == 0) {
            StatusEvent cell = renderer.getEmptyCell(this);
            if (cell != null) {
                paintCell(c, cell, left, top, width, rowHeight - itemGap);
            }
            return;
        }
        // Only the rows from the scroll position down to the bottom of the view are asked of the
        // renderer.
        int first = Math.max(0, (getScrollY() - padTop()) / rowHeight);
        int last = Math.min(count - 1, (getScrollY() + getHeight()) / rowHeight);
        int selected = model.getSelectedIndex();
        for (int i = first; i <= last; i++) {
            StatusEvent cell = renderer.getCell(this, model.getItemAt(i), i, i == selected);
            if (cell != null) {
                // Each cell gets the row height less itemGap, which leaves the gap empty between
                // rows.
                paintCell(c, cell, left, top + i * rowHeight, width, rowHeight - itemGap);
            }
        }
        int content = padTop() + count * rowHeight + padBottom();
        if (hasScrollbar() && content > getHeight() && getHeight() > 0) {
            // The bar height is in proportion to the part shown, at least 4 pixels: a height of
            // 100 over content of 400 gives 25.
            int barHeight = Math.max(4, getHeight() * getHeight() / content);
            // getMaxScroll() is above 0 here because content exceeds the height. With a largest
            // scroll of 300 and scroll 150, the bar sits 37 pixels down the view; getScrollY() is
            // added because painting is in scrolled coordinates.
            int barY = getY() + getScrollY() + (getHeight() - barHeight) * getScrollY() / getMaxScroll();
            c.setColor(style.getFgColor());
            c.fillRect(getX() + getWidth() - 3, barY, 3, barHeight);
        }
    }

    private void paintCell(Canvas c, StatusEvent cell, int x, int y, int w, int h) {
        cell.setX(x);
        cell.setY(y);
        cell.setWidth(w);
        cell.setHeight(h);
        cell.paintComponent(c);
    }

    /**
     * Wide enough for the widest of the first rows and high enough for all of them.
     */
    protected Rect createView() {
        int width = 0;
        // Only the first 20 items are measured for width, but the height counts every item.
        int count = Math.min(model.getSize(), 20);
        for (int i = 0; renderer != null && i < count; i++) {
            width = Math.max(width, renderer.getCell(this, model.getItemAt(i), i, false).getPreferredWidth());
        }
        EventData style = getStyle();
        return new Rect(width + style.getPadding(1) + style.getPadding(3),
                padTop() + model.getSize() * getRowHeight() + padBottom());
    }

    protected boolean hasScrollbar() {
        return true;
    }
}
