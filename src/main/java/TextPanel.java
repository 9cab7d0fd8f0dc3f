/**
 * A read-only block of text that wraps over several lines.
 */
public class TextPanel extends StatusEvent {

    public TextPanel() {
        throw new RuntimeException("GAP: TextPanel.<init>");
    }

    public TextPanel(String text) {
        throw new RuntimeException("GAP: TextPanel.<init>");
    }

    public String getText() {
        throw new RuntimeException("GAP: TextPanel.getText");
    }

    public void setText(String text) {
        throw new RuntimeException("GAP: TextPanel.setText");
    }

    public boolean isWrapped() {
        throw new RuntimeException("GAP: TextPanel.isWrapped");
    }

    public void setWrapped(boolean wrapped) {
        throw new RuntimeException("GAP: TextPanel.setWrapped");
    }

    public Panel getLayout() {
        throw new RuntimeException("GAP: TextPanel.getLayout");
    }
}
