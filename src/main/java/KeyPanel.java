/**
 * A button of the toolkit: a label with an icon that can be pressed, is highlighted while
 * active, and fires its listener.
 */
public class KeyPanel extends LabelComponent {

    public KeyPanel(String text) {
        super(text);
    }

    public KeyPanel(Bitmap icon) {
        super(icon);
    }

    public KeyPanel(String text, Bitmap icon) {
        super(text);
        setIcon(icon);
    }

    public String getLabel() {
        throw new RuntimeException("GAP: KeyPanel.getLabel");
    }

    public void setLabel(String label) {
        throw new RuntimeException("GAP: KeyPanel.setLabel");
    }

    public boolean isActive() {
        throw new RuntimeException("GAP: KeyPanel.isActive");
    }

    public void setActive(boolean active) {
        throw new RuntimeException("GAP: KeyPanel.setActive");
    }

    public void setHeld(boolean held) {
        throw new RuntimeException("GAP: KeyPanel.setHeld");
    }

    public boolean isHeld() {
        throw new RuntimeException("GAP: KeyPanel.isHeld");
    }

    public void setFilled(boolean filled) {
        throw new RuntimeException("GAP: KeyPanel.setFilled");
    }

    public void setHighlightable(boolean highlightable) {
        throw new RuntimeException("GAP: KeyPanel.setHighlightable");
    }

    public void setListener(Listener2 listener) {
        throw new RuntimeException("GAP: KeyPanel.setListener");
    }

    public void addListener(Listener2 listener) {
        throw new RuntimeException("GAP: KeyPanel.addListener");
    }

    public void removeListener(Listener2 listener) {
        throw new RuntimeException("GAP: KeyPanel.removeListener");
    }

    public void setHandler(Object handler) {
        throw new RuntimeException("GAP: KeyPanel.setHandler");
    }

    public void setStyleName(String name) {
        throw new RuntimeException("GAP: KeyPanel.setStyleName");
    }

    public int getOffsetX() {
        throw new RuntimeException("GAP: KeyPanel.getOffsetX");
    }

    public int getOffsetY() {
        throw new RuntimeException("GAP: KeyPanel.getOffsetY");
    }

    public KeyPanel getWidget() {
        throw new RuntimeException("GAP: KeyPanel.getWidget");
    }

    public void update() {
        throw new RuntimeException("GAP: KeyPanel.update");
    }

    public void onKeyPress(int keyCode) {
        throw new RuntimeException("GAP: KeyPanel.onKeyPress");
    }

    public void onKeyRelease(int keyCode) {
        throw new RuntimeException("GAP: KeyPanel.onKeyRelease");
    }

    protected void onActivate() {
        throw new RuntimeException("GAP: KeyPanel.onActivate");
    }

    protected void onMouseEnter() {
        throw new RuntimeException("GAP: KeyPanel.onMouseEnter");
    }

    protected void onMouseExit() {
        throw new RuntimeException("GAP: KeyPanel.onMouseExit");
    }

    public void fireEvent(int x, int y) {
        throw new RuntimeException("GAP: KeyPanel.fireEvent");
    }
}
