/**
 * The tab switcher drawn over a terminal: the row of session tabs, their selection, and the
 * presses on them.
 */
public class Painter {
    private final MainApp app;
    private final TerminalContainer view;

    public Painter(MainApp app, TerminalContainer view) {
        this.app = app;
        this.view = view;
    }

    static TerminalContainer getView(Painter painter) {
        return painter.view;
    }

    static void applyPendingUpdate(Painter painter) {
        throw new RuntimeException("GAP: Painter.applyPendingUpdate");
    }

    public void paint(Canvas canvas) {
        throw new RuntimeException("GAP: Painter.paint");
    }

    public void drawBox(Canvas canvas, ButtonSet border, int state, Box box) {
        throw new RuntimeException("GAP: Painter.drawBox");
    }

    public Font getFont() {
        throw new RuntimeException("GAP: Painter.getFont");
    }

    public int getMode() {
        throw new RuntimeException("GAP: Painter.getMode");
    }

    public void setMode(int mode) {
        throw new RuntimeException("GAP: Painter.setMode");
    }

    public int getPadding() {
        throw new RuntimeException("GAP: Painter.getPadding");
    }

    public int getSelection() {
        throw new RuntimeException("GAP: Painter.getSelection");
    }

    public void setSelection(int index, int offset) {
        throw new RuntimeException("GAP: Painter.setSelection");
    }

    public boolean isActive() {
        throw new RuntimeException("GAP: Painter.isActive");
    }

    public void setActive(boolean active) {
        throw new RuntimeException("GAP: Painter.setActive");
    }

    public void refresh() {
        throw new RuntimeException("GAP: Painter.refresh");
    }

    public void dismiss() {
        throw new RuntimeException("GAP: Painter.dismiss");
    }

    public boolean handleClick(int x, int y) {
        throw new RuntimeException("GAP: Painter.handleClick");
    }

    public void press(int x, int y) {
        throw new RuntimeException("GAP: Painter.press");
    }

    public void release(int x, int y) {
        throw new RuntimeException("GAP: Painter.release");
    }
}
