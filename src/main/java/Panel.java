/**
 * A component holding other components, placed by a layout (a border layout unless another is
 * set).
 */
public class Panel extends StatusEvent {
    private Layout layout;

    public Panel() {
        throw new RuntimeException("GAP: Panel.<init>");
    }

    public Panel(Layout layout) {
        throw new RuntimeException("GAP: Panel.<init>");
    }

    public Layout getLayout() {
        throw new RuntimeException("GAP: Panel.getLayout");
    }

    public void setLayout(Layout layout) {
        throw new RuntimeException("GAP: Panel.setLayout");
    }

    public void add(Layout layout) {
        throw new RuntimeException("GAP: Panel.add");
    }

    public Layout getGap() {
        throw new RuntimeException("GAP: Panel.getGap");
    }

    public void setGap(Layout layout) {
        throw new RuntimeException("GAP: Panel.setGap");
    }

    public void add(StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.add");
    }

    public void add(Object constraints, StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.add");
    }

    public void addComponent(StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.addComponent");
    }

    public void addComponent(Object constraints, StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.addComponent");
    }

    public void addComponent(int index, StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.addComponent");
    }

    public void addComponentWithConstraint(Object constraints, StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.addComponentWithConstraint");
    }

    public void addComponentAt(int index, StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.addComponentAt");
    }

    public void replace(StatusEvent current, StatusEvent next) {
        throw new RuntimeException("GAP: Panel.replace");
    }

    public void remove(StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.remove");
    }

    public void removeComponent(StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.removeComponent");
    }

    public void removeAll() {
        throw new RuntimeException("GAP: Panel.removeAll");
    }

    public void clear() {
        throw new RuntimeException("GAP: Panel.clear");
    }

    public StatusEvent getComponentAt(int index) {
        throw new RuntimeException("GAP: Panel.getComponentAt");
    }

    public StatusEvent getComponentAt(int x, int y) {
        throw new RuntimeException("GAP: Panel.getComponentAt");
    }

    public int getComponentCount() {
        throw new RuntimeException("GAP: Panel.getComponentCount");
    }

    public int getComponentIndex(StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.getComponentIndex");
    }

    public void setResizable(boolean resizable) {
        throw new RuntimeException("GAP: Panel.setResizable");
    }

    public void setHidden(boolean hidden) {
        throw new RuntimeException("GAP: Panel.setHidden");
    }

    public boolean isHidden() {
        throw new RuntimeException("GAP: Panel.isHidden");
    }

    public boolean isScrollable() {
        throw new RuntimeException("GAP: Panel.isScrollable");
    }

    public void setScrollable(boolean scrollable) {
        throw new RuntimeException("GAP: Panel.setScrollable");
    }

    public void setScrollableX(boolean scrollable) {
        throw new RuntimeException("GAP: Panel.setScrollableX");
    }

    public void setScrollableY(boolean scrollable) {
        throw new RuntimeException("GAP: Panel.setScrollableY");
    }

    public void setScrollVisible(boolean visible) {
        throw new RuntimeException("GAP: Panel.setScrollVisible");
    }

    public void scrollTo(int distance) {
        throw new RuntimeException("GAP: Panel.scrollTo");
    }

    public void scrollComponentToVisible(StatusEvent cmp) {
        throw new RuntimeException("GAP: Panel.scrollComponentToVisible");
    }

    public void revalidate() {
        throw new RuntimeException("GAP: Panel.revalidate");
    }

    public void layoutContainer() {
        throw new RuntimeException("GAP: Panel.layoutContainer");
    }

    public boolean tick() {
        throw new RuntimeException("GAP: Panel.tick");
    }

    public void setSpacing(int spacing) {
        throw new RuntimeException("GAP: Panel.setSpacing");
    }

    protected void activate() {
        throw new RuntimeException("GAP: Panel.activate");
    }

    public void refreshFocus() {
        throw new RuntimeException("GAP: Panel.refreshFocus");
    }

    public Screen getCurrentScreen() {
        throw new RuntimeException("GAP: Panel.getCurrentScreen");
    }

    public EventData getDecoration() {
        throw new RuntimeException("GAP: Panel.getDecoration");
    }

    protected void onShow() {
        throw new RuntimeException("GAP: Panel.onShow");
    }

    protected void onHide() {
        throw new RuntimeException("GAP: Panel.onHide");
    }
}
