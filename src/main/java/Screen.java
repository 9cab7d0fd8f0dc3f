/**
 * A whole screen of the toolkit (one shown at a time on the lcdui canvas): a title area, a
 * content pane, soft key commands and the animations, timed tasks and pointer listeners that run
 * while it is shown.
 */
public class Screen extends Panel {

    public Screen() {
        throw new RuntimeException("GAP: Screen.<init>");
    }

    public Screen(String title) {
        throw new RuntimeException("GAP: Screen.<init>");
    }

    public static boolean isReadable() {
        throw new RuntimeException("GAP: Screen.isReadable");
    }

    public void show() {
        throw new RuntimeException("GAP: Screen.show");
    }

    public void display() {
        throw new RuntimeException("GAP: Screen.display");
    }

    public void activate() {
        throw new RuntimeException("GAP: Screen.activate");
    }

    protected void onActivated() {
        throw new RuntimeException("GAP: Screen.onActivated");
    }

    protected void onDeactivated() {
        throw new RuntimeException("GAP: Screen.onDeactivated");
    }

    protected void onShow() {
        throw new RuntimeException("GAP: Screen.onShow");
    }

    protected void onHide() {
        throw new RuntimeException("GAP: Screen.onHide");
    }

    protected void onClose() {
        throw new RuntimeException("GAP: Screen.onClose");
    }

    protected boolean canClose() {
        throw new RuntimeException("GAP: Screen.canClose");
    }

    public void setCanClose(boolean canClose) {
        throw new RuntimeException("GAP: Screen.setCanClose");
    }

    public boolean isShowing() {
        throw new RuntimeException("GAP: Screen.isShowing");
    }

    public boolean isVisible() {
        throw new RuntimeException("GAP: Screen.isVisible");
    }

    public void setTitle(String title) {
        throw new RuntimeException("GAP: Screen.setTitle");
    }

    public String getTitle() {
        throw new RuntimeException("GAP: Screen.getTitle");
    }

    public void setHeader(String header) {
        throw new RuntimeException("GAP: Screen.setHeader");
    }

    public void setHeader(ToolItem header) {
        throw new RuntimeException("GAP: Screen.setHeader");
    }

    public Panel getTitleArea() {
        throw new RuntimeException("GAP: Screen.getTitleArea");
    }

    public Panel getContentPane() {
        throw new RuntimeException("GAP: Screen.getContentPane");
    }

    public Panel getContent() {
        throw new RuntimeException("GAP: Screen.getContent");
    }

    public Panel getBody() {
        throw new RuntimeException("GAP: Screen.getBody");
    }

    public EventData getBackground() {
        throw new RuntimeException("GAP: Screen.getBackground");
    }

    public ScreenCanvas getCanvas() {
        throw new RuntimeException("GAP: Screen.getCanvas");
    }

    public void setCanvas(ScreenCanvas canvas) {
        throw new RuntimeException("GAP: Screen.setCanvas");
    }

    public BindingCanvas getBindingCanvas() {
        throw new RuntimeException("GAP: Screen.getBindingCanvas");
    }

    public void setBindingCanvas(BindingCanvas canvas) {
        throw new RuntimeException("GAP: Screen.setBindingCanvas");
    }

    public KeyCodes getKeyHandler() {
        throw new RuntimeException("GAP: Screen.getKeyHandler");
    }

    public void setWidget(Widget widget) {
        throw new RuntimeException("GAP: Screen.setWidget");
    }

    public void setDefault(Widget widget) {
        throw new RuntimeException("GAP: Screen.setDefault");
    }

    public void setBackKey(Widget widget) {
        throw new RuntimeException("GAP: Screen.setBackKey");
    }

    public void setDefaultKey(Widget widget) {
        throw new RuntimeException("GAP: Screen.setDefaultKey");
    }

    public void addSoftKey(Widget widget) {
        throw new RuntimeException("GAP: Screen.addSoftKey");
    }

    public void addFirst(Widget item) {
        throw new RuntimeException("GAP: Screen.addFirst");
    }

    public void addItem(Widget item) {
        throw new RuntimeException("GAP: Screen.addItem");
    }

    public void removeItem(Widget item) {
        throw new RuntimeException("GAP: Screen.removeItem");
    }

    public void removeAllItems() {
        throw new RuntimeException("GAP: Screen.removeAllItems");
    }

    public int getItemCount() {
        throw new RuntimeException("GAP: Screen.getItemCount");
    }

    public void dispatchItem(Widget item) {
        throw new RuntimeException("GAP: Screen.dispatchItem");
    }

    public Widget getBackCommand() {
        throw new RuntimeException("GAP: Screen.getBackCommand");
    }

    public void setBackCommand(Widget cmd) {
        throw new RuntimeException("GAP: Screen.setBackCommand");
    }

    public void setDefaultCommand(Widget cmd) {
        throw new RuntimeException("GAP: Screen.setDefaultCommand");
    }

    public void setClearCommand(Widget cmd) {
        throw new RuntimeException("GAP: Screen.setClearCommand");
    }

    public void setLeftCommand(MenuCommand cmd) {
        throw new RuntimeException("GAP: Screen.setLeftCommand");
    }

    public void setRightCommand(MenuCommand cmd) {
        throw new RuntimeException("GAP: Screen.setRightCommand");
    }

    public void setCommands(MenuCommand left, MenuCommand right) {
        throw new RuntimeException("GAP: Screen.setCommands");
    }

    public void setListener(Listener2 listener) {
        throw new RuntimeException("GAP: Screen.setListener");
    }

    public void addListener(Listener2 listener) {
        throw new RuntimeException("GAP: Screen.addListener");
    }

    public void addPanel(String name, StatusEvent panel) {
        throw new RuntimeException("GAP: Screen.addPanel");
    }

    public void setSpacing(Layout spacing) {
        throw new RuntimeException("GAP: Screen.setSpacing");
    }

    public void setModal(boolean modal) {
        throw new RuntimeException("GAP: Screen.setModal");
    }

    public void setCancelable(boolean cancelable) {
        throw new RuntimeException("GAP: Screen.setCancelable");
    }

    public void invalidate() {
        throw new RuntimeException("GAP: Screen.invalidate");
    }

    public void refresh() {
        throw new RuntimeException("GAP: Screen.refresh");
    }

    public void recordFrame(int millis) {
        throw new RuntimeException("GAP: Screen.recordFrame");
    }

    public void recordPosition(int x, int y) {
        throw new RuntimeException("GAP: Screen.recordPosition");
    }

    public void resetBounds(int w, int h) {
        throw new RuntimeException("GAP: Screen.resetBounds");
    }

    public void addPressListener(Listener2 l) {
        throw new RuntimeException("GAP: Screen.addPressListener");
    }

    public void addReleaseListener(Listener2 l) {
        throw new RuntimeException("GAP: Screen.addReleaseListener");
    }

    public void addDragListener(Listener2 l) {
        throw new RuntimeException("GAP: Screen.addDragListener");
    }

    public void removePressListener(Listener2 l) {
        throw new RuntimeException("GAP: Screen.removePressListener");
    }

    public void removeReleaseListener(Listener2 l) {
        throw new RuntimeException("GAP: Screen.removeReleaseListener");
    }

    public void removeDragListener(Listener2 l) {
        throw new RuntimeException("GAP: Screen.removeDragListener");
    }

    public void registerAnimatedComponent(StatusEvent cmp) {
        throw new RuntimeException("GAP: Screen.registerAnimatedComponent");
    }

    public void registerAnimation(TimedTask task) {
        throw new RuntimeException("GAP: Screen.registerAnimation");
    }

    public void addTimedTask(TimedTask task) {
        throw new RuntimeException("GAP: Screen.addTimedTask");
    }

    public void removeTimedTask(TimedTask task) {
        throw new RuntimeException("GAP: Screen.removeTimedTask");
    }

    public void registerTask(TimedTask task) {
        throw new RuntimeException("GAP: Screen.registerTask");
    }

    public void unregisterTask(TimedTask task) {
        throw new RuntimeException("GAP: Screen.unregisterTask");
    }

    public void removeTask(TimedTask task) {
        throw new RuntimeException("GAP: Screen.removeTask");
    }

    public void remove(TimedTask task) {
        throw new RuntimeException("GAP: Screen.remove");
    }

    public void addLayouter(Layouter layouter) {
        throw new RuntimeException("GAP: Screen.addLayouter");
    }

    public void removeLayouter(Layouter layouter) {
        throw new RuntimeException("GAP: Screen.removeLayouter");
    }

    public void setGlassPane(Layouter layouter) {
        throw new RuntimeException("GAP: Screen.setGlassPane");
    }

    public Layouter getGlassPane() {
        throw new RuntimeException("GAP: Screen.getGlassPane");
    }

    public void deregisterAnimation(TimedTask task) {
        throw new RuntimeException("GAP: Screen.deregisterAnimation");
    }

    public void paintFormBackground(Canvas g) {
        throw new RuntimeException("GAP: Screen.paintFormBackground");
    }

    public KeyCodes getMenuBar() {
        throw new RuntimeException("GAP: Screen.getMenuBar");
    }

    public void setFocused(StatusEvent cmp) {
        throw new RuntimeException("GAP: Screen.setFocused");
    }

    public StatusEvent getFocused() {
        throw new RuntimeException("GAP: Screen.getFocused");
    }

    public void schedule(TimedTask task) {
        throw new RuntimeException("GAP: Screen.schedule");
    }

    public void cancel(TimedTask task) {
        throw new RuntimeException("GAP: Screen.cancel");
    }

    public void onPointerPressed(int x, int y) {
        throw new RuntimeException("GAP: Screen.onPointerPressed");
    }

    public void onPointerDragged(int x, int y) {
        throw new RuntimeException("GAP: Screen.onPointerDragged");
    }

    public void onPointerReleased(int x, int y) {
        throw new RuntimeException("GAP: Screen.onPointerReleased");
    }

    public void removeListener(Listener2 listener) {
        throw new RuntimeException("GAP: Screen.removeListener");
    }

    public void addCommand(Widget cmd) {
        throw new RuntimeException("GAP: Screen.addCommand");
    }

    public void removeCommand(Widget cmd) {
        throw new RuntimeException("GAP: Screen.removeCommand");
    }

    public void removeAllCommands() {
        throw new RuntimeException("GAP: Screen.removeAllCommands");
    }

    public void clearCommands() {
        throw new RuntimeException("GAP: Screen.clearCommands");
    }

    public void setMenuWidget(Widget widget) {
        throw new RuntimeException("GAP: Screen.setMenuWidget");
    }

    public void addLeading(Widget cmd) {
        throw new RuntimeException("GAP: Screen.addLeading");
    }

    public void addTool(Widget cmd) {
        throw new RuntimeException("GAP: Screen.addTool");
    }

    public void addAction(Widget cmd) {
        throw new RuntimeException("GAP: Screen.addAction");
    }

    public void setDefaultAction(Widget cmd) {
        throw new RuntimeException("GAP: Screen.setDefaultAction");
    }

    public void addTitle(String title) {
        throw new RuntimeException("GAP: Screen.addTitle");
    }

    protected void onValidate() {
        throw new RuntimeException("GAP: Screen.onValidate");
    }

    public void setContentItem(TextEntry item) {
        throw new RuntimeException("GAP: Screen.setContentItem");
    }

    public void finishLayout() {
        throw new RuntimeException("GAP: Screen.finishLayout");
    }

    public void setTooltipEnabled(boolean enabled) {
        throw new RuntimeException("GAP: Screen.setTooltipEnabled");
    }

    public void onResize(int w, int h) {
        throw new RuntimeException("GAP: Screen.onResize");
    }

    public void setWindowListener(Listener2 listener) {
        throw new RuntimeException("GAP: Screen.setWindowListener");
    }

    /** Called again and again while the screen is shown. */
    protected void onPeriodic() {
        throw new RuntimeException("GAP: Screen.onPeriodic");
    }

    public void setHandler(Listener2 handler) {
        throw new RuntimeException("GAP: Screen.setHandler");
    }
}
