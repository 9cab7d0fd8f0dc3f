import java.util.Vector;

/**
 * A whole screen of the toolkit (one shown at a time on the lcdui canvas): a title area, a
 * content pane, the soft key bar with the screen's commands, and the animations, timed tasks and
 * pointer listeners that run while it is shown. Children added to the screen go to its content
 * pane, and its layout is the content pane's layout.
 */
public class Screen extends Panel {

    private final Panel titleArea = new Panel(new Gap());
    private final LabelComponent titleLabel;
    private Panel contentPane = new Panel(new FlowLayout(1, 1));
    private KeyCodes menuBar;
    private final EventData background = new EventData();
    private String title;

    private final Vector commands = new Vector();
    private Widget defaultCommand;
    private Widget backCommand;
    private Widget clearCommand;
    private MenuCommand leftCommand;
    private MenuCommand rightCommand;

    private Listener2 listener;
    private Listener2 handler;
    private Listener2 windowListener;
    private final Vector listeners = new Vector();
    private final Vector pressListeners = new Vector();
    private final Vector releaseListeners = new Vector();
    private final Vector dragListeners = new Vector();

    private final Vector animations = new Vector();
    private final Vector animatedComponents = new Vector();
    private final Vector layouters = new Vector();

    private StatusEvent focused;
    private StatusEvent pressed;
    private int dragY;
    private BindingCanvas bindingCanvas;
    private boolean showing;
    private boolean modal = true;
    private boolean cancelable = true;
    private boolean closable = true;
    private boolean tooltipEnabled = true;

    public Screen() {
        this("");
    }

    public Screen(String title) {
        super(new ScreenLayout());
        this.title = title;
        titleLabel = new LabelComponent(title, "Title");
        titleLabel.getUnselectedStyle().setAlignment(4);
        titleArea.addComponent("Center", titleLabel);
        titleArea.setVisible(title != null && title.length() > 0);
        contentPane.setScrollableY(true);
        insertComponent(0, "North", titleArea);
        insertComponent(1, "Center", contentPane);
    }

    /** True while the shown screen is locked to its current state. */
    public static boolean isReadable() {
        Screen s = ScreenManager.instance == null ? null : ScreenManager.instance.getCurrentScreen();
        return s != null && s.contentPane instanceof ScreenCanvas && ((ScreenCanvas) s.contentPane).isLocked();
    }

    // ---- Showing

    /** Shows this screen on the display (on the UI thread). */
    public void show() {
        Device.getInstance().showScreen(this);
    }

    public void display() {
        show();
    }

    /** Called by the host when the screen becomes the shown one. */
    void showNotify(int width, int height) {
        showing = true;
        setX(0);
        setY(0);
        setWidth(width);
        setHeight(height);
        getMenuBar();
        initComponent();
        revalidate();
        onValidate();
        if (focused == null || focused.getScreen() != this) {
            setFocused(findFocusable(contentPane));
        }
        onActivated();
        onPeriodic();
        repaint();
    }

    /** Called by the host when another screen replaces this one. */
    void hideNotify() {
        showing = false;
        pressed = null;
        onDeactivated();
        deinitComponent();
        if (canClose()) {
            onClose();
        }
    }

    /** Called when the screen is shown; the base does nothing. */
    public void activate() {
    }

    protected void onActivated() {
        activate();
    }

    protected void onDeactivated() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    /** Called when the screen is replaced and may close; the base does nothing. */
    protected void onClose() {
    }

    protected boolean canClose() {
        return closable;
    }

    public void setCanClose(boolean canClose) {
        this.closable = canClose;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isVisible() {
        return showing && super.isVisible();
    }

    /** Called each time the screen has been shown. */
    protected void onPeriodic() {
    }

    // ---- Parts

    public void setTitle(String title) {
        this.title = title;
        titleLabel.setText(title == null ? "" : title);
        titleArea.setVisible(title != null && title.length() > 0);
        revalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setHeader(String header) {
        setTitle(header);
    }

    /** The command of the title item goes on the back key. */
    public void setHeader(ToolItem header) {
        setBackCommand(header);
    }

    public Panel getTitleArea() {
        return titleArea;
    }

    public Panel getContentPane() {
        return contentPane;
    }

    public Panel getContent() {
        return contentPane;
    }

    public Panel getBody() {
        return contentPane;
    }

    /** The style the whole screen is filled with before the content is painted. */
    public EventData getBackground() {
        return background;
    }

    public ScreenCanvas getCanvas() {
        return contentPane instanceof ScreenCanvas ? (ScreenCanvas) contentPane : null;
    }

    /** Makes the canvas the content pane; it takes over the children and the layout. */
    public void setCanvas(ScreenCanvas canvas) {
        Panel old = contentPane;
        canvas.setLayout(old.getLayout());
        while (old.getComponentCount() > 0) {
            StatusEvent c = old.getComponentAt(0);
            Object constraint = old.getLayout() == null ? null : old.getLayout().getConstraints(c);
            old.removeComponent(c);
            canvas.addComponent(constraint, c);
        }
        removeComponent(old);
        contentPane = canvas;
        insertComponent(1, "Center", canvas);
    }

    public BindingCanvas getBindingCanvas() {
        return bindingCanvas;
    }

    public void setBindingCanvas(BindingCanvas canvas) {
        this.bindingCanvas = canvas;
    }

    /** The soft key bar, made on first use and placed at the bottom. */
    public KeyCodes getMenuBar() {
        if (menuBar == null) {
            if (SettingsStore.app instanceof MainApp) {
                menuBar = new ContainerPanel(this, (MainApp) SettingsStore.app);
            } else {
                menuBar = new KeyCodes();
                menuBar.setParentScreen(this);
            }
            insertComponent(getComponentCountInternal(), "South", menuBar);
        }
        return menuBar;
    }

    public KeyCodes getKeyHandler() {
        return getMenuBar();
    }

    // ---- The content pane stands for the screen's children and layout

    public Layout getLayout() {
        return contentPane == null ? super.getLayout() : contentPane.getLayout();
    }

    public void setLayout(Layout layout) {
        if (contentPane == null) {
            super.setLayout(layout);
        } else {
            contentPane.setLayout(layout);
        }
    }

    /** As setLayout. */
    public void setSpacing(Layout spacing) {
        setLayout(spacing);
    }

    public void addComponent(StatusEvent cmp) {
        contentPane.addComponent(cmp);
    }

    public void addComponent(Object constraints, StatusEvent cmp) {
        contentPane.addComponent(constraints, cmp);
    }

    public void addComponent(int index, StatusEvent cmp) {
        contentPane.addComponent(index, cmp);
    }

    public void addComponentWithConstraint(Object constraints, StatusEvent cmp) {
        contentPane.addComponentWithConstraint(constraints, cmp);
    }

    public void addComponentAt(int index, StatusEvent cmp) {
        contentPane.addComponentAt(index, cmp);
    }

    public void addPanel(String name, StatusEvent panel) {
        contentPane.addComponent(name, panel);
    }

    public void removeComponent(StatusEvent cmp) {
        if (cmp == contentPane || cmp == titleArea || cmp == menuBar) {
            super.removeComponent(cmp);
        } else {
            contentPane.removeComponent(cmp);
        }
    }

    public void removeAll() {
        contentPane.removeAll();
    }

    public StatusEvent getComponentAt(int index) {
        return contentPane.getComponentAt(index);
    }

    public int getComponentCount() {
        return contentPane.getComponentCount();
    }

    private int getComponentCountInternal() {
        return super.getComponentCount();
    }

    /** The component under the screen point, searched in the screen's own parts. */
    public StatusEvent getComponentAt(int x, int y) {
        for (int i = super.getComponentCount() - 1; i >= 0; i--) {
            StatusEvent c = super.getComponentAt(i);
            if (c.isVisible() && c.contains(x, y)) {
                return c instanceof Panel ? ((Panel) c).getComponentAt(x, y) : c;
            }
        }
        return this;
    }

    public void invalidate() {
        revalidate();
    }

    public void refresh() {
        revalidate();
    }

    /** Lays the parts out with the screen layout. */
    public void layoutContainer() {
        if (super.getLayout() != null) {
            super.getLayout().layoutContainer(this);
        }
        for (int i = 0; i < super.getComponentCount(); i++) {
            StatusEvent c = super.getComponentAt(i);
            if (c instanceof Panel) {
                ((Panel) c).layoutContainer();
            }
        }
        if (focused != null && focused.getScreen() == this) {
            scrollToVisible(focused);
        }
    }

    /** Ends building the screen: it is laid out again. */
    public void finishLayout() {
        revalidate();
    }

    /** Called each time the screen is shown, after it was laid out; the base does nothing. */
    protected void onValidate() {
    }

    /** The size of the display changed. */
    public void resetBounds(int w, int h) {
        setWidth(w);
        setHeight(h);
        revalidate();
    }

    public void onResize(int w, int h) {
        resetBounds(w, h);
    }

    /** Scrolls the content pane. */
    public void scrollTo(int distance) {
        contentPane.scrollTo(distance);
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isModal() {
        return modal;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setTooltipEnabled(boolean enabled) {
        this.tooltipEnabled = enabled;
    }

    public boolean isTooltipEnabled() {
        return tooltipEnabled;
    }

    // ---- Commands

    public void addCommand(Widget cmd) {
        addCommandAt(commands.size(), cmd);
    }

    public void addItem(Widget item) {
        addCommand(item);
    }

    public void addSoftKey(Widget widget) {
        addCommand(widget);
    }

    /** Adds the command before the others. */
    public void addFirst(Widget item) {
        addCommandAt(0, item);
    }

    public void addLeading(Widget cmd) {
        addFirst(cmd);
    }

    private void addCommandAt(int index, Widget cmd) {
        if (cmd == null || commands.contains(cmd)) {
            return;
        }
        commands.insertElementAt(cmd, Math.min(index, commands.size()));
        rebuildMenuBar();
    }

    public void removeItem(Widget item) {
        removeCommand(item);
    }

    public void removeCommand(Widget cmd) {
        if (commands.removeElement(cmd)) {
            rebuildMenuBar();
        }
    }

    public void removeAllItems() {
        removeAllCommands();
    }

    public void removeAllCommands() {
        commands.removeAllElements();
        rebuildMenuBar();
    }

    public void clearCommands() {
        removeAllCommands();
    }

    /** The soft key bar gets the commands again, in order. */
    private void rebuildMenuBar() {
        KeyCodes bar = getMenuBar();
        bar.resetItems();
        if (backCommand instanceof ToolItem) {
            bar.setBackItem((ToolItem) backCommand);
        }
        if (clearCommand instanceof ToolItem) {
            bar.setClearItem((ToolItem) clearCommand);
        }
        for (int i = 0; i < commands.size(); i++) {
            bar.addItem((Widget) commands.elementAt(i));
        }
        revalidate();
    }

    public int getItemCount() {
        return commands.size();
    }

    public Widget getItem(int index) {
        return (Widget) commands.elementAt(index);
    }

    /** Fires the command at the screen's listeners, unless the command consumed the event. */
    public void dispatchItem(Widget item) {
        if (item == null) {
            return;
        }
        Event ev = new Event(item);
        fireEvent(ev);
    }

    void fireEvent(Event ev) {
        if (listener != null && !ev.isConsumed()) {
            listener.onEvent(ev);
        }
        if (handler != null && handler != listener && !ev.isConsumed()) {
            handler.onEvent(ev);
        }
        for (int i = 0; i < listeners.size() && !ev.isConsumed(); i++) {
            ((Listener2) listeners.elementAt(i)).onEvent(ev);
        }
    }

    public Widget getBackCommand() {
        return backCommand;
    }

    public void setBackCommand(Widget cmd) {
        backCommand = cmd;
        KeyCodes bar = getMenuBar();
        bar.setBackItem(cmd instanceof ToolItem ? (ToolItem) cmd : null);
    }

    public void setBackKey(Widget widget) {
        setBackCommand(widget);
    }

    public Widget getDefaultCommand() {
        return defaultCommand;
    }

    /** The command fired by the select key when no component takes it. */
    public void setDefaultCommand(Widget cmd) {
        defaultCommand = cmd;
        getMenuBar().setSelectCommand(cmd instanceof ToolItem ? (ToolItem) cmd : null);
    }

    public void setDefault(Widget widget) {
        setDefaultCommand(widget);
    }

    public void setDefaultKey(Widget widget) {
        setDefaultCommand(widget);
    }

    public void setWidget(Widget widget) {
        setDefaultCommand(widget);
    }

    public void setClearCommand(Widget cmd) {
        clearCommand = cmd;
        getMenuBar().setClearItem(cmd instanceof ToolItem ? (ToolItem) cmd : null);
    }

    /** Commands on the left and right soft keys, before the bar's own items. */
    public void setLeftCommand(MenuCommand cmd) {
        leftCommand = cmd;
    }

    public void setRightCommand(MenuCommand cmd) {
        rightCommand = cmd;
    }

    public void setCommands(MenuCommand left, MenuCommand right) {
        setLeftCommand(left);
        setRightCommand(right);
    }

    /** The listener of the screen's commands; it replaces the previous one. */
    public void setListener(Listener2 listener) {
        this.listener = listener;
    }

    public Listener2 getListener() {
        return listener;
    }

    /** A second listener slot, kept apart from setListener's. */
    public void setHandler(Listener2 handler) {
        this.handler = handler;
    }

    public void addListener(Listener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(Listener2 listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
        listeners.removeElement(listener);
    }

    /**
     * Told when the screen is shown or hidden (the event source is the screen, x 1 or 0), and of
     * the screen's commands.
     */
    public void setWindowListener(Listener2 listener) {
        this.windowListener = listener;
        addListener(listener);
    }

    // ---- Animations and timed tasks

    public void registerAnimatedComponent(StatusEvent cmp) {
        if (!animatedComponents.contains(cmp)) {
            animatedComponents.addElement(cmp);
        }
    }

    public void registerAnimation(TimedTask task) {
        addTimedTask(task);
    }

    public void deregisterAnimation(TimedTask task) {
        removeTimedTask(task);
    }

    public void addTimedTask(TimedTask task) {
        if (task != null && !animations.contains(task)) {
            animations.addElement(task);
        }
    }

    public void removeTimedTask(TimedTask task) {
        animations.removeElement(task);
    }

    public void registerTask(TimedTask task) {
        addTimedTask(task);
    }

    public void unregisterTask(TimedTask task) {
        removeTimedTask(task);
    }

    public void removeTask(TimedTask task) {
        removeTimedTask(task);
    }

    public void remove(TimedTask task) {
        removeTimedTask(task);
    }

    public void schedule(TimedTask task) {
        addTimedTask(task);
    }

    public void cancel(TimedTask task) {
        removeTimedTask(task);
    }

    /** Painters drawn over the whole screen after its content. */
    public void addLayouter(Layouter layouter) {
        if (!layouters.contains(layouter)) {
            layouters.addElement(layouter);
        }
    }

    public void removeLayouter(Layouter layouter) {
        layouters.removeElement(layouter);
    }

    /** True while the screen has something to animate. */
    boolean hasAnimations() {
        return !animations.isEmpty() || !animatedComponents.isEmpty() || !layouters.isEmpty();
    }

    /** One animation step; true when the screen must be painted again. */
    boolean tickAnimations() {
        boolean changed = false;
        Object[] tasks = new Object[animations.size()];
        animations.copyInto(tasks);
        for (int i = 0; i < tasks.length; i++) {
            if (((TimedTask) tasks[i]).tick()) {
                changed = true;
            }
        }
        Object[] cmps = new Object[animatedComponents.size()];
        animatedComponents.copyInto(cmps);
        for (int i = 0; i < cmps.length; i++) {
            StatusEvent c = (StatusEvent) cmps[i];
            if (c.getScreen() != this) {
                animatedComponents.removeElement(c);
            } else if (c.animate()) {
                changed = true;
            }
        }
        return changed || !layouters.isEmpty();
    }

    /** Forgets a component that left the screen. */
    void componentRemoved(StatusEvent cmp) {
        animatedComponents.removeElement(cmp);
        if (focused != null) {
            StatusEvent c = focused;
            while (c != null && c != cmp) {
                c = c.getParent();
            }
            if (c == cmp) {
                focused.setFocused(false);
                focused = null;
            }
        }
        if (pressed == cmp) {
            pressed = null;
        }
    }

    // ---- Painting

    /** Paints the whole screen, then the painters laid over it. */
    void paintScreen(Canvas g) {
        g.setColor(background.getBgColor());
        g.fillRect(0, 0, getWidth(), getHeight());
        paintComponent(g, false);
        for (int i = 0; i < layouters.size(); i++) {
            ((Layouter) layouters.elementAt(i)).layout(g, new Box(0, 0, getWidth(), getHeight()));
        }
    }

    public void paintFormBackground(Canvas g) {
        g.setColor(background.getBgColor());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    // ---- Focus

    public void setFocused(StatusEvent cmp) {
        if (cmp == focused) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
            focused.repaint();
        }
        focused = cmp;
        if (cmp != null) {
            cmp.setFocused(true);
            scrollToVisible(cmp);
            cmp.repaint();
        }
    }

    /** Scrolls the nearest scrolling panel around the component so that it is seen. */
    private void scrollToVisible(StatusEvent cmp) {
        Panel p = cmp.getParent();
        while (p != null && !p.isScrollableY()) {
            p = p.getParent();
        }
        if (p != null) {
            p.scrollComponentToVisible(cmp);
        }
    }

    public StatusEvent getFocused() {
        return focused;
    }

    /** The text entry takes the key input of the screen. */
    public void setContentItem(TextEntry item) {
        setFocused(item);
    }

    /** Moves the focus for a direction key, or scrolls; true when the focus moved or a page scrolled. */
    private boolean moveFocus(int gameAction) {
        // a focused scrolling panel (a page of text) scrolls while it can before the focus moves
        if ((gameAction == 1 || gameAction == 6) && focused instanceof Panel && ((Panel) focused).isScrollableY()) {
            Panel p = (Panel) focused;
            int y = p.getScrollY();
            p.scrollTo(y + (gameAction == 6 ? 1 : -1) * Math.max(10, p.getHeight() / 4));
            if (p.getScrollY() != y) {
                return true;
            }
        }
        StatusEvent next = focused == null ? null : focused.getNextFocus(gameAction);
        if (next == null && (gameAction == 1 || gameAction == 6)) {
            Vector all = new Vector();
            collectFocusable(contentPane, all);
            if (all.isEmpty()) {
                return false;
            }
            int i = all.indexOf(focused);
            if (i < 0) {
                next = (StatusEvent) all.elementAt(0);
            } else if (gameAction == 6 && i + 1 < all.size()) {
                next = (StatusEvent) all.elementAt(i + 1);
            } else if (gameAction == 1 && i > 0) {
                next = (StatusEvent) all.elementAt(i - 1);
            }
        }
        if (next == null) {
            // a content pane laid out by Gap fits its children: there is nothing below to scroll to
            if ((gameAction == 1 || gameAction == 6) && !(contentPane.getLayout() instanceof Gap)) {
                int step = Math.max(10, contentPane.getHeight() / 4);
                contentPane.scrollTo(contentPane.getScrollY() + (gameAction == 6 ? step : -step));
            }
            return false;
        }
        setFocused(next);
        return true;
    }

    // ---- Input from the host

    /** True for the keys the soft key bar takes. */
    private boolean isBarKey(int keyCode) {
        KeyCodes bar = getMenuBar();
        return keyCode == bar.leftKey || keyCode == bar.rightKey || keyCode == bar.backKey
                || keyCode == bar.menuKey || (keyCode == KeyCodes.KEY_DELETE && clearCommand != null);
    }

    /** A key press: noted, then given to the soft key bar or the focused component. */
    public void keyPressed(int keyCode) {
        recordKeyPress(keyCode);
        if (isBarKey(keyCode)) {
            getMenuBar().onPrepareItem(keyCode);
            return;
        }
        if (focused == null) {
            // the focused component was removed (a popup menu closed): the first one takes the keys
            setFocused(findFocusable(contentPane));
        }
        StatusEvent f = focused;
        if (f != null && f.isEnabled() && f.isInteractive()) {
            f.keyPressed(keyCode);
        }
        int action = Device.getInstance().getGameAction(keyCode);
        if ((action == 1 || action == 6 || action == 2 || action == 5) && !handlesDirections(f)) {
            moveFocus(action);
        }
    }

    /** Lists and the terminal move their own selection with the direction keys. */
    private static boolean handlesDirections(StatusEvent f) {
        return f instanceof ListComponent || f instanceof TextEditorPanel || f instanceof TextEntry;
    }

    public void keyReleased(int keyCode) {
        if (isBarKey(keyCode)) {
            Widget soft = keyCode == getMenuBar().leftKey ? (Widget) leftCommand
                    : keyCode == getMenuBar().rightKey ? (Widget) rightCommand : null;
            if (soft != null) {
                Event ev = new Event(soft, keyCode);
                soft.handleEvent(ev);
                if (!ev.isConsumed()) {
                    dispatchItem(soft);
                }
                return;
            }
            getMenuBar().onItemClicked(keyCode);
            return;
        }
        StatusEvent f = focused;
        if (f != null && f.isEnabled() && f.isInteractive()) {
            f.keyReleased(keyCode);
        }
        // a focused control (a list, a field, a button) takes the select key itself
        if (Device.getInstance().getGameAction(keyCode) == 8 && defaultCommand != null
                && (f == null || f instanceof Panel)) {
            Event ev = new Event(defaultCommand, keyCode);
            defaultCommand.handleEvent(ev);
            if (!ev.isConsumed()) {
                dispatchItem(defaultCommand);
            }
        }
    }

    public void keyRepeated(int keyCode) {
        StatusEvent f = focused;
        if (f != null && f.isEnabled() && f.isInteractive() && !isBarKey(keyCode)) {
            f.keyRepeated(keyCode);
        }
    }

    /** Each key press is noted here before it is handled; the base does nothing. */
    public void recordKeyPress(int keyCode) {
    }

    /** Each pointer press is noted here before it is handled; the base does nothing. */
    public void recordPointerPress(int x, int y) {
    }

    public void addPressListener(Listener2 l) {
        addTo(pressListeners, l);
    }

    public void addReleaseListener(Listener2 l) {
        addTo(releaseListeners, l);
    }

    public void addDragListener(Listener2 l) {
        addTo(dragListeners, l);
    }

    public void removePressListener(Listener2 l) {
        pressListeners.removeElement(l);
    }

    public void removeReleaseListener(Listener2 l) {
        releaseListeners.removeElement(l);
    }

    public void removeDragListener(Listener2 l) {
        dragListeners.removeElement(l);
    }

    private static void addTo(Vector v, Listener2 l) {
        if (l != null && !v.contains(l)) {
            v.addElement(l);
        }
    }

    private void notifyPointer(Vector v, int x, int y) {
        Object[] ls = new Object[v.size()];
        v.copyInto(ls);
        for (int i = 0; i < ls.length; i++) {
            ((Listener2) ls[i]).onEvent(new Event(this, x, y));
        }
    }

    /** A pointer press: listeners first, then the component under it, which takes the focus. */
    public void onPointerPressed(int x, int y) {
        recordPointerPress(x, y);
        dragY = y;
        notifyPointer(pressListeners, x, y);
        StatusEvent c = getComponentAt(x, y);
        pressed = c == this ? null : c;
        if (pressed != null && pressed.isEnabled() && pressed.isInteractive()) {
            if (pressed.isFocusable()) {
                setFocused(pressed);
            }
            pressed.pointerPressed(x, y);
        }
    }

    public void onPointerDragged(int x, int y) {
        notifyPointer(dragListeners, x, y);
        if (pressed != null && pressed.isInteractive()) {
            pressed.pointerDragged(x, y);
        }
        // a drag on text or an empty part (not on a control or the terminal) scrolls the panel around it
        Panel p = pressed == null || handlesDirections(pressed) || pressed.isFocusable() && !(pressed instanceof Panel)
                ? null : pressed instanceof Panel ? (Panel) pressed : pressed.getParent();
        while (p != null && (!p.isScrollableY() || p.getLayout() instanceof Gap)) {
            p = p.getParent();
        }
        if (p != null) {
            p.scrollTo(p.getScrollY() + dragY - y);
        }
        dragY = y;
    }

    public void onPointerReleased(int x, int y) {
        notifyPointer(releaseListeners, x, y);
        StatusEvent c = pressed;
        pressed = null;
        if (c != null && c.isInteractive()) {
            c.pointerReleased(x, y);
        }
    }

    /** The window listener hears when the screen is shown (x 1) or hidden (x 0). */
    void notifyWindow(boolean shown) {
        if (windowListener != null) {
            windowListener.onEvent(new Event(this, shown ? 1 : 0));
        }
    }
}
