/**
 * An editable text field of the toolkit: text, cursor, input modes, single or multi line.
 * Keys type into it directly (digit keys by multi-tap in the letter modes); the fire key opens
 * the phone's own text box (an lcdui TextBox) over the application.
 */
public class NamedBase extends StatusEvent {

    /** Letters of the digit keys 0 to 9 in the multi-tap letter modes. */
    private static final String[] KEY_LETTERS = {" 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4",
            "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    /** Time in ms after which a multi-tap letter is taken. */
    private static final int MULTI_TAP = 1000;

    private String text;
    private int cursor;
    private int maxSize;
    private boolean editable = true;
    private boolean singleLine = false;
    private boolean predictive = false;
    private boolean borderVisible = true;
    private String[] inputModes = {"Abc"};
    /**
     * -1 means no multi-tap letter is open.
     */
    private int pendingKey = -1;
    private int pendingIndex;
    private long pendingTime;

    public NamedBase() {
        // The default maximum is 124 characters.
        this("", 124);
    }

    public NamedBase(String text) {
        this(text, 124);
    }

    public NamedBase(String text, int maxSize) {
        this.text = text == null ? "" : text;
        // The maximum is not checked here; a longer starting text is kept.
        this.maxSize = maxSize;
        this.cursor = this.text.length();
        setStyleClass("TextField");
        setFocusable(true);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // Any change of text closes an open letter, so keyPressed sets pendingKey again after
        // calling this.
        pendingKey = -1;
        // The cursor is only clamped down; callers move it forward themselves.
        if (cursor > this.text.length()) {
            cursor = this.text.length();
        }
        setSizeDirty(true);
        repaint();
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setCursor(int position) {
        // Clamped to 0..length; for example -1 at the start stays 0.
        cursor = Math.max(0, Math.min(position, text.length()));
        repaint();
    }

    /**
     * Takes the letter that multi-tap still holds open.
     */
    public void commitText() {
        pendingKey = -1;
    }

    /**
     * Whether the text fits: no longer than the maximum size, and only digits when the field
     * has no letter mode.
     */
    public boolean acceptsText(String text) {
        if (text.length() > maxSize) {
            return false;
        }
        if (isNumeric()) {
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isDigit(text.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getKindName() {
        return "TextField";
    }

    /**
     * True while a multi-tap letter is still open.
     */
    public boolean isEditing() {
        return pendingKey != -1;
    }

    public void reset() {
        text = "";
        cursor = 0;
        pendingKey = -1;
        repaint();
    }

    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
    }

    public void setInputModes(String[] modes) {
        // A null or empty array is ignored, so inputModes[0] always exists.
        if (modes != null && modes.length > 0) {
            this.inputModes = modes;
        }
    }

    public void setPredictive(boolean predictive) {
        this.predictive = predictive;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setMaxSize(int size) {
        this.maxSize = size;
    }

    public int getMaxSize() {
        return maxSize;
    }

    private boolean isNumeric() {
        // Only the first mode decides whether the field is numeric.
        return "123".equals(inputModes[0]);
    }

    /**
     * Constraints of the phone's text box for this field.
     */
    protected int getConstraints() {
        int constraints = isNumeric() ? javax.microedition.lcdui.TextField.NUMERIC : javax.microedition.lcdui.TextField.ANY;
        if (!predictive) {
            constraints |= javax.microedition.lcdui.TextField.NON_PREDICTIVE;
        }
        return constraints;
    }

    private void insert(char ch) {
        // At the maximum the character is dropped; keyPressed notices this because the length does
        // not change.
        if (text.length() >= maxSize) {
            return;
        }
        // setText keeps the old cursor, which still fits the longer text, and only then does the
        // cursor step past the new character.
        setText(text.substring(0, cursor) + ch + text.substring(cursor));
        cursor++;
    }

    /**
     * Digit keys type by multi-tap in the letter modes ("ABC" in upper case); other printable
     * keys type their character; clear and backspace delete before the cursor; left and right
     * move the cursor; fire opens the phone's text box.
     */
    public void keyPressed(int keyCode) {
        if (!editable) {
            return;
        }
        long now = System.currentTimeMillis();
        // In the "123" mode, digits skip multi-tap and are typed by the printable branch below.
        if (keyCode >= '0' && keyCode <= '9' && !isNumeric()) {
            String letters = KEY_LETTERS[keyCode - '0'];
            // The same key within MULTI_TAP replaces the character before the cursor; cursor > 0
            // keeps the substring in range.
            if (keyCode == pendingKey && now - pendingTime < MULTI_TAP && cursor > 0) {
                pendingIndex = (pendingIndex + 1) % letters.length();
                char ch = letter(letters.charAt(pendingIndex));
                String t = text.substring(0, cursor - 1) + ch + text.substring(cursor);
                setText(t);
            } else {
                commitText();
                int before = text.length();
                insert(letter(letters.charAt(0)));
                // In a full field no letter is opened, so the next press cannot replace an older
                // character.
                if (text.length() == before) {
                    return;
                }
                pendingIndex = 0;
            }
            pendingKey = keyCode;
            pendingTime = now;
            return;
        }
        // The delete keys are tested before the printable branch, so a delete code of 32 or more
        // is not typed.
        if (keyCode == Constants.BS || keyCode == Constants.DEL || keyCode == KeyCodes.KEY_DELETE || keyCode == KeyCodes.KEY_BACKSPACE_ALT) {
            commitText();
            if (cursor > 0) {
                int at = cursor - 1;
                setText(text.substring(0, at) + text.substring(cursor));
                // Set after setText, which would only clamp the cursor.
                cursor = at;
            }
            return;
        }
        // Printable codes are typed; lower and negative codes fall through to the game actions.
        if (keyCode >= 32) {
            commitText();
            insert((char) keyCode);
            return;
        }
        // 2, 5 and 8 are the lcdui Canvas game actions LEFT, RIGHT and FIRE.
        switch (Device.getInstance().getGameAction(keyCode)) {
            case 2:
                commitText();
                setCursor(cursor - 1);
                break;
            case 5:
                commitText();
                setCursor(cursor + 1);
                break;
            case 8:
                commitText();
                editNative();
                break;
            default:
                break;
        }
    }

    public void keyReleased(int keyCode) {
    }

    private char letter(char ch) {
        return "ABC".equals(inputModes[0]) ? Character.toUpperCase(ch) : ch;
    }

    /**
     * Takes an open multi-tap letter once its time is up.
     */
    public boolean animate() {
        boolean changed = super.animate();
        // The letter stays in the text; the timeout only closes it, and true asks for a repaint.
        if (pendingKey != -1 && System.currentTimeMillis() - pendingTime >= MULTI_TAP) {
            commitText();
            changed = true;
        }
        return changed;
    }

    public void pointerReleased(int x, int y) {
        // A tap anywhere inside an editable field opens the phone's text box.
        if (editable && contains(x, y)) {
            editNative();
        }
    }

    /**
     * Edits the text in the phone's text box; Ok takes the text over.
     */
    public void editNative() {
        NativeEditor.edit(this, getName(), text, maxSize, getConstraints());
    }

    /**
     * Called by the phone's text box with the accepted text.
     */
    void onNativeText(String value) {
        // A text that is too long, or has non-digits in a numeric field, is dropped and the field
        // keeps its text.
        if (!acceptsText(value)) {
            return;
        }
        setText(value);
        // setText kept the old cursor; it is put at the end of the new text.
        setCursor(value.length());
        commitText();
    }

    public void refresh() {
        onRefresh();
    }

    protected void onRefresh() {
        super.refresh();
    }

    public void paint(Graphics g) {
        drawText(g instanceof Canvas ? (Canvas) g : new Canvas(g.getGraphics()), getStyle(), hasFocus());
    }

    /**
     * Draws the whole field by itself, background and border included, in its focused or
     * normal style.
     */
    public void draw(Canvas g, boolean focused) {
        EventData style = focused ? getFocusedStyle() : getNormalStyle();
        // A button set paints border and background; otherwise the background is filled only when
        // the transparency is not 0.
        if (style.getButtonSet() != null) {
            style.getButtonSet().paintBorderBackground(g, this);
        } else if (style.getTransparency() != 0) {
            g.setColor(style.getBgColor());
            g.fillRect(getX(), getY(), getWidth(), getHeight());
        }
        drawText(g, style, focused);
        if (borderVisible) {
            g.setColor(style.getFgColor());
            g.drawRect(getX(), getY(), getWidth() - 1, getHeight() - 1);
        }
    }

    /**
     * The text from the top left inside the padding; a single line shows its end when it is
     * too wide. A focused editable field shows the cursor.
     */
    private void drawText(Canvas g, EventData style, boolean focused) {
        Font font = style.getFont();
        // Paddings 1 and 3 are the sides, as createView adds them to the width; 0 is the top.
        int x = getX() + style.getPadding(isRTL(), 1);
        int y = getY() + style.getPadding(0);
        int width = getWidth() - style.getPadding(isRTL(), 1) - style.getPadding(isRTL(), 3);
        g.setFont(font);
        g.setColor(style.getFgColor());
        String shown = displayText();
        int cursorLine = 0;
        // The min guards a shown text shorter than the cursor index.
        int cursorX = x + font.substringWidth(shown, 0, Math.min(cursor, shown.length()));
        if (singleLine) {
            // Scrolls so the cursor stays visible with 2 px to spare; with width 100 and the
            // cursor 130 px in, the shift is 32 and the cursor is drawn at 98.
            int shift = Math.max(0, cursorX - x - width + 2);
            g.drawString(shown, x - shift, y);
            cursorX -= shift;
        } else {
            int start = 0;
            int line = 0;
            // <= gives a text ending in '\n' an empty last line that can hold the cursor.
            while (start <= shown.length()) {
                int end = shown.indexOf('\n', start);
                if (end < 0) {
                    end = shown.length();
                }
                g.drawString(shown.substring(start, end), x, y + line * font.getHeight());
                // A cursor on a '\n' belongs to the line that the '\n' ends.
                if (cursor >= start && cursor <= end) {
                    cursorLine = line;
                    cursorX = x + font.substringWidth(shown, start, cursor - start);
                }
                start = end + 1;
                line++;
            }
        }
        if (focused && editable) {
            int cy = y + cursorLine * font.getHeight();
            g.drawLine(cursorX, cy, cursorX, cy + font.getHeight() - 1);
        }
    }

    /**
     * The text as drawn; subclasses may mask it.
     */
    protected String displayText() {
        return text;
    }

    protected Rect createView() {
        EventData style = getStyle();
        Font font = style.getFont();
        int lines = 1;
        // Lines are counted only for a multi-line field.
        for (int i = text.indexOf('\n'); !singleLine && i >= 0; i = text.indexOf('\n', i + 1)) {
            lines++;
        }
        // Wide enough for the text and for up to 10 'W's (fewer when maxSize is smaller), plus 2
        // for the border.
        int width = Math.max(font.stringWidth(text), font.charWidth('W') * Math.min(maxSize, 10)) + 2;
        return new Rect(width + style.getPadding(1) + style.getPadding(3),
                lines * font.getHeight() + style.getPadding(0) + style.getPadding(2));
    }

    /**
     * The phone's text box over the application, for a NamedBase or a TextEntry: Ok hands the
     * text to the field on the UI thread, both commands bring the application back.
     */
    static class NativeEditor implements javax.microedition.lcdui.CommandListener, Runnable {
        private final Object target;
        private final javax.microedition.lcdui.Display display;
        private final javax.microedition.lcdui.Displayable previous;
        private final javax.microedition.lcdui.TextBox box;
        private final javax.microedition.lcdui.Command ok;
        private String value;

        private NativeEditor(Object target, String title, String text, int maxSize, int constraints) {
            this.target = target;
            display = javax.microedition.lcdui.Display.getDisplay(((MainApp) SettingsStore.app).getOwner());
            // Kept so that either command brings back the screen that was showing.
            previous = display.getCurrent();
            // A TextBox needs a maximum of at least 1 that also holds the starting text; otherwise
            // the constructor throws.
            box = new javax.microedition.lcdui.TextBox(title, null, Math.max(1, Math.max(maxSize, text.length())), constraints);
            try {
                box.setString(text);
            } catch (IllegalArgumentException e) {
                // a text the constraints refuse starts the box empty
            }
            ok = new javax.microedition.lcdui.Command(Messages.get(30), javax.microedition.lcdui.Command.OK, 1);
            box.addCommand(ok);
            box.addCommand(new javax.microedition.lcdui.Command(Messages.get(27), javax.microedition.lcdui.Command.CANCEL, 2));
            box.setCommandListener(this);
        }

        static void edit(Object target, String title, String text, int maxSize, int constraints) {
            NativeEditor editor = new NativeEditor(target, title, text, maxSize, constraints);
            editor.display.setCurrent(editor.box);
        }

        public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
            if (c == ok) {
                value = box.getString();
                // The text is stored first, then handed to the field on the UI thread; Cancel
                // leaves the field as it was.
                Device.getInstance().callSerially(this);
            }
            display.setCurrent(previous);
        }

        public void run() {
            // A NamedBase checks the text with acceptsText; a TextEntry takes it as it is.
            if (target instanceof NamedBase) {
                ((NamedBase) target).onNativeText(value);
            } else {
                ((TextEntry) target).setText(value);
            }
        }
    }
}
