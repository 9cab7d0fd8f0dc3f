/**
 * The key bar drawn over a terminal while the session is selected: pages (tabs) of keys a phone
 * keypad lacks, one row along the bottom of the terminal. The arrow keys move the focus along the
 * row, fire or a tap sends the key; Ctrl is held (active) until the next character is sent.
 */
public class Painter {
    /** The pages of keys: names shown and what each sends ("" for Ctrl). */
    private static final String[][] NAMES = {
        {"Esc", "Tab", "Ctrl", "Enter", "\u2190", "\u2191", "\u2193", "\u2192"},
        {"Home", "End", "PgUp", "PgDn", "Ins", "Del"},
        {"F1", "F2", "F3", "F4", "F5", "F6"},
        {"F7", "F8", "F9", "F10", "F11", "F12"}};
    /**
     * This has the same shape as NAMES, index for index; an empty string is the Ctrl key, which
     * send() toggles instead of sending.
     */
    private static final String[][] KEYS = {
        {"\u001B", "\t", "", "\n", "\u001B[D", "\u001B[A", "\u001B[B", "\u001B[C"},
        {"\u001B[1~", "\u001B[4~", "\u001B[5~", "\u001B[6~", "\u001B[2~", "\u001B[3~"},
        {"\u001BOP", "\u001BOQ", "\u001BOR", "\u001BOS", "\u001B[15~", "\u001B[17~"},
        {"\u001B[18~", "\u001B[19~", "\u001B[20~", "\u001B[21~", "\u001B[23~", "\u001B[24~"}};

    private final MainApp app;
    private final TerminalContainer view;
    private final Font font = Font.getFont(0, 1, 8);
    private int page;
    private int focus;
    /** The key held down by the pointer, or -1. */
    private int pressed = -1;
    /** The key just sent, shown pressed until the refresh guard clears it, or -1. */
    private int flashed = -1;
    private boolean active;

    public Painter(MainApp app, TerminalContainer view) {
        this.app = app;
        this.view = view;
    }

    static TerminalContainer getView(Painter painter) {
        return painter.view;
    }

    /** Ends the flash of the key last sent. */
    static void applyPendingUpdate(Painter painter) {
        painter.flashed = -1;
    }

    /** The left edge, top, key width and height of the bar, in the terminal panel's coordinates. */
    private int[] bar() {
        StatusEvent panel = view.getTerminalPanel();
        int n = NAMES[page].length;
        int pad = getPadding();
        // Key width example: a panel 240 wide with pad 6 and 8 keys gives (240 - 12) / 8 = 28. The
        // minimum of 1 keeps the division in keyAt valid.
        int w = Math.max(1, (panel.getWidth() - 2 * pad) / n);
        int h = font.getHeight() * 2;
        // along the bottom of the part shown: the view may be taller than its session
        return new int[] {panel.getX() + pad, panel.getY() + Math.min(panel.getHeight(), view.getHeight()) - pad - h, w, h};
    }

    public void paint(Canvas canvas) {
        int[] bar = bar();
        canvas.setFont(font);
        for (int i = 0; i < NAMES[page].length; i++) {
            Box box = new Box(bar[0] + i * bar[2], bar[1], bar[2], bar[3]);
            // State 2 (down) is for the pressed key, the flashed key, or Ctrl while it is held;
            // state 1 is the focus; otherwise 0.
            int state = i == pressed || i == flashed || (active && KEYS[page][i].length() == 0) ? 2 : i == focus ? 1 : 0;
            drawBox(canvas, state == 0 ? app.getNormalButtonSet() : app.getFocusAltButtonSet(), state, box);
            canvas.setColor(0);
            String name = NAMES[page][i];
            canvas.drawString(name, box.getX() + (bar[2] - font.stringWidth(name)) / 2, box.getY() + (bar[3] - font.getHeight()) / 2);
        }
    }

    /** Draws a key box: the button set over it, framed once when focused (1), twice when down (2). */
    public void drawBox(Canvas canvas, ButtonSet border, int state, Box box) {
        int x = box.getX();
        int y = box.getY();
        int w = box.getSize().getWidth();
        int h = box.getSize().getHeight();
        if (border != null) {
            border.paint(canvas, x, y, w, h);
        }
        canvas.setColor(0x555555);
        for (int i = 0; i < state; i++) {
            // Each further frame is inset one pixel on every side.
            canvas.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    public Font getFont() {
        return font;
    }

    /** The page shown. */
    public int getMode() {
        return page;
    }

    /** Handles a game action while the bar is shown: left and right move the focus, fire sends. */
    public void setMode(int mode) {
        int n = NAMES[page].length;
        // 2 and 5 move the focus back and forward, and 1 and 6 go to the previous and next page,
        // both wrapping; a page change puts the focus on the first key.
        if (mode == 2) {
            // Adding n first keeps the remainder from going negative at key 0.
            focus = (focus + n - 1) % n;
        } else if (mode == 5) {
            focus = (focus + 1) % n;
        } else if (mode == 1 || mode == 6) {
            setSelection((page + (mode == 1 ? NAMES.length - 1 : 1)) % NAMES.length, 0);
        } else if (mode == 8) {
            send(focus);
        }
        refresh();
    }

    /** The space between the bar and the edges of the terminal. */
    public int getPadding() {
        return font.getHeight() / 2;
    }

    public int getSelection() {
        return page;
    }

    /** Shows the page with the focus on the key at offset. */
    public void setSelection(int index, int offset) {
        // Out-of-range page and key indexes are clamped, not rejected.
        page = Math.max(0, Math.min(index, NAMES.length - 1));
        focus = Math.max(0, Math.min(offset, NAMES[page].length - 1));
        refresh();
    }

    /** True while Ctrl is held for the next character. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    public void refresh() {
        view.getTerminalPanel().repaint();
    }

    /** Closes the bar after a held key was used. */
    public void dismiss() {
        view.deselect();
        refresh();
    }

    /** The key under the screen point, or -1. */
    private int keyAt(int x, int y) {
        StatusEvent panel = view.getTerminalPanel();
        int[] bar = bar();
        // Converts the screen point to the panel's coordinates, then to the bar's own origin.
        x -= panel.getAbsoluteX() - panel.getX() + bar[0];
        y -= panel.getAbsoluteY() - panel.getY() + bar[1];
        // The strip left over at the right by the integer key width counts as off the bar.
        if (x < 0 || y < 0 || y >= bar[3] || x >= bar[2] * NAMES[page].length) {
            return -1;
        }
        return x / bar[2];
    }

    /** Sends the key at the point; false when the point is off the bar. */
    public boolean handleClick(int x, int y) {
        int key = keyAt(x, y);
        if (key < 0) {
            return false;
        }
        focus = key;
        send(key);
        return true;
    }

    public void press(int x, int y) {
        pressed = keyAt(x, y);
        refresh();
    }

    public void release(int x, int y) {
        // Release only clears the pressed look; the key is sent by handleClick.
        pressed = -1;
        refresh();
    }

    /** Sends a key (Ctrl turns over the held state) and shows it pressed for a moment. */
    private void send(int key) {
        String keys = KEYS[page][key];
        if (keys.length() == 0) {
            // Ctrl is only toggled: no bytes go out and no flash is shown.
            active = !active;
        } else {
            TextEditorPanel panel = view.getTerminalPanel();
            if (keys.length() == 1) {
                panel.sendChar(new KeyLabel(panel, keys.charAt(0), false), true);
            } else {
                if (keys.charAt(1) == '[' && keys.length() == 3 && panel.getRenderer().applicationCursor) {
                    keys = "\u001BO" + keys.charAt(2);
                }
                panel.sendSequence(keys, NAMES[page][key]);
            }
            flashed = key;
            Screen screen = view.getScreen();
            if (screen != null) {
                // No guard is registered while the view has no screen.
                screen.registerAnimation(new RefreshGuard(this, false));
            }
        }
        refresh();
    }
}
