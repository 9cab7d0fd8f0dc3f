/**
 * The base of every widget of the toolkit (also called Component by some callers): position,
 * size, styles, focus and painting.
 */
public class StatusEvent {

    public StatusEvent() {
    }

    public int getX() {
        throw new RuntimeException("GAP: StatusEvent.getX");
    }

    public int getY() {
        throw new RuntimeException("GAP: StatusEvent.getY");
    }

    public void setX(int x) {
        throw new RuntimeException("GAP: StatusEvent.setX");
    }

    public void setY(int y) {
        throw new RuntimeException("GAP: StatusEvent.setY");
    }

    public int getWidth() {
        throw new RuntimeException("GAP: StatusEvent.getWidth");
    }

    public int getHeight() {
        throw new RuntimeException("GAP: StatusEvent.getHeight");
    }

    public void setWidth(int width) {
        throw new RuntimeException("GAP: StatusEvent.setWidth");
    }

    public void setHeight(int height) {
        throw new RuntimeException("GAP: StatusEvent.setHeight");
    }

    public int getLeft() {
        throw new RuntimeException("GAP: StatusEvent.getLeft");
    }

    public int getTop() {
        throw new RuntimeException("GAP: StatusEvent.getTop");
    }

    public void setLeft(int left) {
        throw new RuntimeException("GAP: StatusEvent.setLeft");
    }

    public void setTop(int top) {
        throw new RuntimeException("GAP: StatusEvent.setTop");
    }

    public void setBounds(Rect bounds) {
        throw new RuntimeException("GAP: StatusEvent.setBounds");
    }

    public void setSize(Rect size) {
        throw new RuntimeException("GAP: StatusEvent.setSize");
    }

    public Rect getBounds() {
        throw new RuntimeException("GAP: StatusEvent.getBounds");
    }

    public int getAbsoluteX() {
        throw new RuntimeException("GAP: StatusEvent.getAbsoluteX");
    }

    public int getAbsoluteY() {
        throw new RuntimeException("GAP: StatusEvent.getAbsoluteY");
    }

    public int getScrollX() {
        throw new RuntimeException("GAP: StatusEvent.getScrollX");
    }

    public int getScrollY() {
        throw new RuntimeException("GAP: StatusEvent.getScrollY");
    }

    public void setScrollX(int x) {
        throw new RuntimeException("GAP: StatusEvent.setScrollX");
    }

    public void setScrollY(int y) {
        throw new RuntimeException("GAP: StatusEvent.setScrollY");
    }

    public Panel getParent() {
        throw new RuntimeException("GAP: StatusEvent.getParent");
    }

    public Screen getScreen() {
        throw new RuntimeException("GAP: StatusEvent.getScreen");
    }

    public Rect getPreferredSize() {
        throw new RuntimeException("GAP: StatusEvent.getPreferredSize");
    }

    public void setPreferredSize(Rect size) {
        throw new RuntimeException("GAP: StatusEvent.setPreferredSize");
    }

    public int getPreferredWidth() {
        throw new RuntimeException("GAP: StatusEvent.getPreferredWidth");
    }

    public int getPreferredHeight() {
        throw new RuntimeException("GAP: StatusEvent.getPreferredHeight");
    }

    public void setPreferredWidth(int w) {
        throw new RuntimeException("GAP: StatusEvent.setPreferredWidth");
    }

    public void setPreferredHeight(int h) {
        throw new RuntimeException("GAP: StatusEvent.setPreferredHeight");
    }

    public int getAvailableWidth() {
        throw new RuntimeException("GAP: StatusEvent.getAvailableWidth");
    }

    public EventData getStyle() {
        throw new RuntimeException("GAP: StatusEvent.getStyle");
    }

    public EventData getSelectedStyle() {
        throw new RuntimeException("GAP: StatusEvent.getSelectedStyle");
    }

    public EventData getUnselectedStyle() {
        throw new RuntimeException("GAP: StatusEvent.getUnselectedStyle");
    }

    public EventData getFocusedStyle() {
        throw new RuntimeException("GAP: StatusEvent.getFocusedStyle");
    }

    public EventData getNormalStyle() {
        throw new RuntimeException("GAP: StatusEvent.getNormalStyle");
    }

    public EventData getCurrentStyle() {
        throw new RuntimeException("GAP: StatusEvent.getCurrentStyle");
    }

    public void setSelectedStyle(EventData style) {
        throw new RuntimeException("GAP: StatusEvent.setSelectedStyle");
    }

    public void setUnselectedStyle(EventData style) {
        throw new RuntimeException("GAP: StatusEvent.setUnselectedStyle");
    }

    public void setStyleClass(String styleClass) {
        throw new RuntimeException("GAP: StatusEvent.setStyleClass");
    }

    public String getStyleClass() {
        throw new RuntimeException("GAP: StatusEvent.getStyleClass");
    }

    public void setUIID(String id) {
        throw new RuntimeException("GAP: StatusEvent.setUIID");
    }

    public String getUIID() {
        throw new RuntimeException("GAP: StatusEvent.getUIID");
    }

    public void setName(String name) {
        throw new RuntimeException("GAP: StatusEvent.setName");
    }

    public String getName() {
        throw new RuntimeException("GAP: StatusEvent.getName");
    }

    public void setAlignment(int alignment) {
        throw new RuntimeException("GAP: StatusEvent.setAlignment");
    }

    public boolean isActive() {
        throw new RuntimeException("GAP: StatusEvent.isActive");
    }

    public boolean isRTL() {
        throw new RuntimeException("GAP: StatusEvent.isRTL");
    }

    public void setRTL(boolean rtl) {
        throw new RuntimeException("GAP: StatusEvent.setRTL");
    }

    public boolean isEnabled() {
        throw new RuntimeException("GAP: StatusEvent.isEnabled");
    }

    public void setEnabled(boolean enabled) {
        throw new RuntimeException("GAP: StatusEvent.setEnabled");
    }

    public boolean isVisible() {
        throw new RuntimeException("GAP: StatusEvent.isVisible");
    }

    public void setVisible(boolean visible) {
        throw new RuntimeException("GAP: StatusEvent.setVisible");
    }

    public boolean isFocusable() {
        throw new RuntimeException("GAP: StatusEvent.isFocusable");
    }

    public void setFocusable(boolean focusable) {
        throw new RuntimeException("GAP: StatusEvent.setFocusable");
    }

    public boolean hasFocus() {
        throw new RuntimeException("GAP: StatusEvent.hasFocus");
    }

    public void setFocused(boolean focused) {
        throw new RuntimeException("GAP: StatusEvent.setFocused");
    }

    public void requestFocus() {
        throw new RuntimeException("GAP: StatusEvent.requestFocus");
    }

    public boolean isDetached() {
        throw new RuntimeException("GAP: StatusEvent.isDetached");
    }

    public boolean isInitialized() {
        throw new RuntimeException("GAP: StatusEvent.isInitialized");
    }

    public void setSizeDirty(boolean dirty) {
        throw new RuntimeException("GAP: StatusEvent.setSizeDirty");
    }

    public void setDirty(boolean dirty) {
        throw new RuntimeException("GAP: StatusEvent.setDirty");
    }

    public void refresh() {
        throw new RuntimeException("GAP: StatusEvent.refresh");
    }

    public void refreshLayout() {
        throw new RuntimeException("GAP: StatusEvent.refreshLayout");
    }

    public void repaint() {
        throw new RuntimeException("GAP: StatusEvent.repaint");
    }

    public void repaint(int x, int y, int w, int h) {
        throw new RuntimeException("GAP: StatusEvent.repaint");
    }

    public boolean contains(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.contains");
    }

    public void paint(Graphics g) {
        throw new RuntimeException("GAP: StatusEvent.paint");
    }

    public void paintComponent(Canvas g) {
        throw new RuntimeException("GAP: StatusEvent.paintComponent");
    }

    public void paintComponent(Canvas g, boolean background) {
        throw new RuntimeException("GAP: StatusEvent.paintComponent");
    }

    public void paintBackgrounds(Canvas g) {
        throw new RuntimeException("GAP: StatusEvent.paintBackgrounds");
    }

    public void applyStyle(Canvas g) {
        throw new RuntimeException("GAP: StatusEvent.applyStyle");
    }

    public void draw(Canvas canvas) {
        throw new RuntimeException("GAP: StatusEvent.draw");
    }

    public boolean animate() {
        throw new RuntimeException("GAP: StatusEvent.animate");
    }

    public void onMove(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.onMove");
    }

    public void keyPressed(int keyCode) {
        throw new RuntimeException("GAP: StatusEvent.keyPressed");
    }

    public void keyReleased(int keyCode) {
        throw new RuntimeException("GAP: StatusEvent.keyReleased");
    }

    public void pointerPressed(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.pointerPressed");
    }

    public void pointerReleased(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.pointerReleased");
    }

    public void pointerDragged(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.pointerDragged");
    }

    void onAdded() {
        throw new RuntimeException("GAP: StatusEvent.onAdded");
    }

    void onIconAttached() {
        throw new RuntimeException("GAP: StatusEvent.onIconAttached");
    }

    void onReset() {
        throw new RuntimeException("GAP: StatusEvent.onReset");
    }

    protected String describe() {
        throw new RuntimeException("GAP: StatusEvent.describe");
    }

    protected Rect createView() {
        throw new RuntimeException("GAP: StatusEvent.createView");
    }

    protected void registerListeners() {
        throw new RuntimeException("GAP: StatusEvent.registerListeners");
    }

    protected void unregisterListeners() {
        throw new RuntimeException("GAP: StatusEvent.unregisterListeners");
    }

    public void setNextFocusUp(StatusEvent cmp) {
        throw new RuntimeException("GAP: StatusEvent.setNextFocusUp");
    }

    public void setNextFocusDown(StatusEvent cmp) {
        throw new RuntimeException("GAP: StatusEvent.setNextFocusDown");
    }

    public void setNextFocusLeft(StatusEvent cmp) {
        throw new RuntimeException("GAP: StatusEvent.setNextFocusLeft");
    }

    public void setNextFocusRight(StatusEvent cmp) {
        throw new RuntimeException("GAP: StatusEvent.setNextFocusRight");
    }

    public EventData getBackgroundColor() {
        throw new RuntimeException("GAP: StatusEvent.getBackgroundColor");
    }

    public void onPress(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.onPress");
    }

    public void onDrag(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.onDrag");
    }

    public void onRelease(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.onRelease");
    }

    protected void onHold(int x, int y) {
        throw new RuntimeException("GAP: StatusEvent.onHold");
    }

    public void onKeyDown(int keyCode) {
        throw new RuntimeException("GAP: StatusEvent.onKeyDown");
    }

    public void onKeyUp(int keyCode) {
        throw new RuntimeException("GAP: StatusEvent.onKeyUp");
    }

    public void onKeyTyped(int keyCode) {
        throw new RuntimeException("GAP: StatusEvent.onKeyTyped");
    }

    protected void onKeyLongPress(int keyCode) {
        throw new RuntimeException("GAP: StatusEvent.onKeyLongPress");
    }

    public void onTouchDown(int[] xs, int[] ys) {
        throw new RuntimeException("GAP: StatusEvent.onTouchDown");
    }

    public void onTouchMove(int[] xs, int[] ys) {
        throw new RuntimeException("GAP: StatusEvent.onTouchMove");
    }

    public void onTouchUp(int[] xs, int[] ys) {
        throw new RuntimeException("GAP: StatusEvent.onTouchUp");
    }

    public void onTouchCancel(int[] xs, int[] ys) {
        throw new RuntimeException("GAP: StatusEvent.onTouchCancel");
    }

    public void onTouchEnd(int[] xs, int[] ys) {
        throw new RuntimeException("GAP: StatusEvent.onTouchEnd");
    }

    public void finishUpdate() {
        throw new RuntimeException("GAP: StatusEvent.finishUpdate");
    }

    public void setZoomLevel(int height) {
        throw new RuntimeException("GAP: StatusEvent.setZoomLevel");
    }

    public void setViewport(Rect viewport) {
        throw new RuntimeException("GAP: StatusEvent.setViewport");
    }

    public EventData getInnerGap() {
        throw new RuntimeException("GAP: StatusEvent.getInnerGap");
    }

    public EventData getOuterGap() {
        throw new RuntimeException("GAP: StatusEvent.getOuterGap");
    }

    public void setInteractive(boolean interactive) {
        throw new RuntimeException("GAP: StatusEvent.setInteractive");
    }

    public boolean isShowing() {
        throw new RuntimeException("GAP: StatusEvent.isShowing");
    }
}
