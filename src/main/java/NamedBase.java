/**
 * An editable text field of the toolkit: text, cursor, input modes, single or multi line.
 */
public class NamedBase extends StatusEvent {

    public NamedBase() {
        throw new RuntimeException("GAP: NamedBase.<init>");
    }

    public NamedBase(String text) {
        throw new RuntimeException("GAP: NamedBase.<init>");
    }

    public NamedBase(String text, int maxSize) {
        throw new RuntimeException("GAP: NamedBase.<init>");
    }

    public String getText() {
        throw new RuntimeException("GAP: NamedBase.getText");
    }

    public void setText(String text) {
        throw new RuntimeException("GAP: NamedBase.setText");
    }

    public int getCursorPosition() {
        throw new RuntimeException("GAP: NamedBase.getCursorPosition");
    }

    public void setCursor(int position) {
        throw new RuntimeException("GAP: NamedBase.setCursor");
    }

    public void commitText() {
        throw new RuntimeException("GAP: NamedBase.commitText");
    }

    public boolean acceptsText(String text) {
        throw new RuntimeException("GAP: NamedBase.acceptsText");
    }

    public String getKindName() {
        throw new RuntimeException("GAP: NamedBase.getKindName");
    }

    public boolean isEditing() {
        throw new RuntimeException("GAP: NamedBase.isEditing");
    }

    public void reset() {
        throw new RuntimeException("GAP: NamedBase.reset");
    }

    public void draw(Canvas g, boolean focused) {
        throw new RuntimeException("GAP: NamedBase.draw");
    }

    public void setBorderVisible(boolean visible) {
        throw new RuntimeException("GAP: NamedBase.setBorderVisible");
    }

    public void setInputModes(String[] modes) {
        throw new RuntimeException("GAP: NamedBase.setInputModes");
    }

    public void setPredictive(boolean predictive) {
        throw new RuntimeException("GAP: NamedBase.setPredictive");
    }

    public void setSingleLine(boolean singleLine) {
        throw new RuntimeException("GAP: NamedBase.setSingleLine");
    }

    public void setEditable(boolean editable) {
        throw new RuntimeException("GAP: NamedBase.setEditable");
    }

    public boolean isEditable() {
        throw new RuntimeException("GAP: NamedBase.isEditable");
    }

    public void setMaxSize(int size) {
        throw new RuntimeException("GAP: NamedBase.setMaxSize");
    }

    public int getMaxSize() {
        throw new RuntimeException("GAP: NamedBase.getMaxSize");
    }

    protected void onRefresh() {
        throw new RuntimeException("GAP: NamedBase.onRefresh");
    }
}
