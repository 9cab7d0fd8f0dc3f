/**
 * Editable text field of one or more lines; style 65536 hides the typed characters (password).
 */
public class TextEntry extends StatusEvent {

    private String text = "";
    private int lines = 1;
    private int columns = 1;
    private int style = 0;
    private boolean editable = true;

    public TextEntry() {
        setStyleClass("TextArea");
        setFocusable(true);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // null is stored as "", so text is never null and its length is always safe to take.
        this.text = (text == null) ? "" : text;
        repaint();
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * The holder of the field that a screen lays out (see InputScreen): the field itself.
     */
    public TextEntry getLayout() {
        return this;
    }

    public StatusEvent getComponent() {
        return this;
    }

    /**
     * Printable keys type at the end, clear and backspace delete the last character, and fire
     * (or a tap) opens the phone's text box with the field's constraints.
     */
    public void keyPressed(int keyCode) {
        if (!editable) {
            return;
        }
        // Any of the four delete codes removes the last character; an empty text stays empty.
        if (keyCode == Constants.BS || keyCode == Constants.DEL || keyCode == KeyCodes.KEY_DELETE || keyCode == KeyCodes.KEY_BACKSPACE_ALT) {
            if (text.length() > 0) {
                setText(text.substring(0, text.length() - 1));
            }
        } else if (keyCode >= 32) {
            setText(text + (char) keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        // Game action 8 is FIRE. Key 8 is left out because it is backspace, and printable codes
        // already type in keyPressed.
        if (editable && keyCode < 32 && keyCode != 8 && Device.getInstance().getGameAction(keyCode) == 8) {
            editNative();
        }
    }

    public void pointerReleased(int x, int y) {
        if (editable && contains(x, y)) {
            editNative();
        }
    }

    public void editNative() {
        // Allows at least 256 characters, or more when the text is already longer.
        NamedBase.NativeEditor.edit(this, getName(), text, Math.max(256, text.length()), style);
    }

    /** The text as shown: one star per character for a password. */
    protected String getDisplayText() {
        // Only the PASSWORD bit is tested, so other constraint bits may be set with it.
        if ((style & javax.microedition.lcdui.TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * The text from the top left inside the padding, one line per line break, with a cursor at
     * the end while focused.
     */
    public void paint(Graphics g) {
        EventData s = getStyle();
        Font font = s.getFont();
        int x = getX() + s.getPadding(isRTL(), 1);
        int y = getY() + s.getPadding(0);
        int width = getWidth() - s.getPadding(isRTL(), 1) - s.getPadding(isRTL(), 3);
        g.setFont(font);
        g.setColor(s.getFgColor());
        String shown = getDisplayText();
        int start = 0;
        int line = 0;
        int end = shown.length();
        // At most lines - 1 breaks are drawn as lines of their own; everything after them, later
        // breaks included, goes on the last line.
        while (lines > 1 && line < lines - 1 && shown.indexOf('\n', start) >= 0) {
            int nl = shown.indexOf('\n', start);
            g.drawString(shown.substring(start, nl), x, y + line * font.getHeight());
            start = nl + 1;
            line++;
        }
        String last = shown.substring(start, end);
        // The last line shifts left so its end stays visible, with 2 pixels for the cursor: 150
        // pixels of text in 100 gives a shift of 52.
        int shift = Math.max(0, font.stringWidth(last) - width + 2);
        g.drawString(last, x - shift, y + line * font.getHeight());
        if (hasFocus() && editable) {
            int cx = x - shift + font.stringWidth(last);
            int cy = y + line * font.getHeight();
            g.drawLine(cx, cy, cx, cy + font.getHeight() - 1);
        }
    }

    /** Room for the columns and lines in the style's font, and the padding. */
    protected Rect createView() {
        EventData s = getStyle();
        Font font = s.getFont();
        // At least one column and one line, even when set to 0; a column is the width of 'M'.
        return new Rect(Math.max(columns, 1) * font.charWidth('M') + s.getPadding(1) + s.getPadding(3),
                Math.max(lines, 1) * font.getHeight() + s.getPadding(0) + s.getPadding(2));
    }
}
