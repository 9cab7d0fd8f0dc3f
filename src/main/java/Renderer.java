/*
 * Keeps a VT100 screen as a grid of characters with one attribute int per cell, sized from the
 * font and the view's pixel size, plus a bounded history of lines that scrolled off the top of the
 * main screen. Remote output enters through putChars and is fed one char at a time to a state
 * machine (process, then control, escape or csi) that moves the cursor, edits the grid and sends
 * terminal replies through the panel's listener. paintBuffer draws the visible rows, taking
 * history lines when the view is scrolled back, and sends any pending size notice. paintCursor
 * draws a scroll-position bar and the title. Parsing, resizing and painting synchronize on the
 * instance, so a paint sees each chunk of output either fully applied or not at all.
 */
import java.util.Vector;

/**
 * The VT100 screen of a terminal view: keeps the character cells, interprets the control
 * sequences of the remote output and paints the cells.
 */
class Renderer implements TerminalView {

    /** Cursor keys send ESC O x instead of ESC [ x. */
    boolean applicationCursor;
    /** 8-bit controls: CSI and SS3 are sent as one char. */
    boolean c1Mode;
    /** VT52 mode: TextEditorPanel.sendSequence sends the ESC O keys as ESC x. */
    boolean keypadMode;
    /** The keypad is in application mode (ESC =), which is not VT52 mode. */
    boolean applicationKeypad;

    private final Bookmark settings;
    /**
     * May be null; then repaints, the session height cap, terminal replies and size notices are
     * all skipped.
     */
    private final TextEditorPanel panel;

    // attribute bits of a cell: foreground 0-3, background 4-7 (8 is the default colour)
    private static final int DEFAULT_ATTR = 8 | (8 << 4);
    /**
     * Flag bits above the two colour nibbles. Erase, scroll, insert and delete strip them from the
     * blank attribute, so blank cells keep only the colours.
     */
    private static final int BOLD = 1 << 8;
    private static final int UNDERLINE = 1 << 9;
    private static final int REVERSE = 1 << 10;

    /**
     * Indexed by the colour number 0-7 of SGR 30-37 and 40-47. BRIGHT replaces PALETTE for a bold
     * foreground, and index 8 stands for the scheme's own colour (see colour).
     */
    private static final int[] PALETTE = {0x000000, 0xCD0000, 0x00CD00, 0xCDCD00, 0x0000EE, 0xCD00CD, 0x00CDCD, 0xE5E5E5};
    private static final int[] BRIGHT = {0x7F7F7F, 0xFF0000, 0x00FF00, 0xFFFF00, 0x5C5CFF, 0xFF00FF, 0x00FFFF, 0xFFFFFF};

    /** Lines kept above the screen for scrolling back. */
    private static final int HISTORY = 200;

    // parser states
    private static final int NORMAL = 0;
    /**
     * Each state names what the next char continues: an ESC, a CSI parameter list, an OSC string,
     * the designator after ESC ( or ESC ), the char after ESC #, or the char after ESC space.
     */
    private static final int ESCAPE = 1;
    private static final int CSI = 2;
    private static final int OSC = 3;
    private static final int CHARSET = 4;
    private static final int HASH = 5;
    private static final int SPACE = 6;

    /**
     * The cell sizes start at 1 and resize keeps them at least 1, so the divisions in resize and
     * paintBuffer cannot divide by zero.
     */
    private Font font;
    private int cellWidth = 1;
    private int cellHeight = 1;
    private int width;
    private int height;
    private int columns;
    private int rows;

    /**
     * Indexed [row][column] and sized rows x columns. Scrolling moves whole row arrays instead of
     * copying cells. savedText and savedAttrs hold the main screen while the alternate screen is
     * shown and are null otherwise; scrollUp and alternateScreen read that null to tell which
     * screen is active.
     */
    private char[][] text;
    private int[][] attrs;
    private char[][] savedText;
    private int[][] savedAttrs;
    /**
     * Each element is an Object[] of {char[] text, int[] attrs} for a line that left the screen,
     * oldest first, capped at HISTORY entries.
     */
    private final Vector history = new Vector();
    /**
     * How many lines the view is scrolled back into history: 0 shows the live screen, and
     * scrollVertical keeps it between 0 and history.size().
     */
    private int viewOffset = 0;
    /**
     * resize sets a stop every 8 columns; ESC H adds one and CSI g clears one or all of them.
     */
    private boolean[] tabStops;

    /**
     * 0-based cell coordinates kept inside the grid by moveTo and the clamps in resize.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Set when a char lands in the last column with autowrap on: the cursor stays there, and the
     * next printed char first moves to the start of the next line.
     */
    private boolean wrapPending;
    private int attr = DEFAULT_ATTR;
    /**
     * Inclusive scroll region rows. Line feed, reverse index, insert and delete line, and CSI S
     * and T scroll only between them.
     */
    private int top;
    private int bottom;
    private boolean originMode;
    private boolean autoWrap = true;
    private boolean insertMode;
    private boolean newLineMode;
    private boolean localEcho;
    private boolean cursorVisible = true;
    /**
     * DEC line drawing chosen for G0 and for G1; shiftOut (SO and SI) decides which of the two
     * print uses.
     */
    private boolean graphics;
    private boolean g1Graphics;
    private boolean shiftOut;

    /**
     * A single slot written by ESC 7, CSI s and entry into mode 1049, and read by ESC 8, CSI u and
     * leaving 1049.
     */
    private int savedX;
    private int savedY;
    private int savedAttr = DEFAULT_ATTR;
    private boolean savedOrigin;

    private int state = NORMAL;
    /**
     * Up to 16 CSI numbers; -1 marks one that was not given.
     */
    private final int[] params = new int[16];
    private int paramCount;
    private boolean privateMode;
    /**
     * Collects the OSC string body, capped at 256 chars.
     */
    private final StringBuffer oscText = new StringBuffer();
    private char charsetTarget;

    /**
     * The scheme colours set by setCursorStyle. Cells with colour index 8 use them, and they also
     * fill the background and draw the scroll bar.
     */
    private int foreground = 0xFFFFFF;
    private int background = 0x000000;
    private String title = "";
    private boolean stopped;
    private boolean busy;
    /** The grid has changed size since the remote side was last told. */
    private boolean sizeChanged;

    /**
     * resize builds the first grid. With no old grid, sizeChanged stays false, so no size notice
     * goes out for the initial size.
     */
    Renderer(int width, int height, int fontSizeMode, Bookmark settings, TextEditorPanel panel) {
        this.settings = settings;
        this.panel = panel;
        resize(width, height, fontSizeMode);
    }

    public void setTitle(String title) {
        // A null title becomes empty, so paintCursor does not get a null string to draw.
        this.title = title == null ? "" : title;
        refresh();
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Sets the colour scheme, e.g. "Green on Black".
     */
    public void setCursorStyle(String style) {
        // A null or unknown style falls back to white on black. Only the scheme colours change:
        // cells whose colour index is 8 take on the new scheme at the next paint.
        int fg = 0xFFFFFF;
        int bg = 0x000000;
        if (style != null) {
            if (style.equals("Green on Black")) {
                fg = 0x00FF00;
            } else if (style.equals("Black on Green")) {
                fg = 0x000000;
                bg = 0x00FF00;
            } else if (style.equals("Grey on Black")) {
                fg = 0xC0C0C0;
            } else if (style.equals("Black on Grey")) {
                fg = 0x000000;
                bg = 0xC0C0C0;
            } else if (style.equals("Yellow on Black")) {
                fg = 0xFFFF00;
            } else if (style.equals("Black on Yellow")) {
                fg = 0x000000;
                bg = 0xFFFF00;
            }
        }
        this.foreground = fg;
        this.background = bg;
        refresh();
    }

    /**
     * Fits the cell grid to a view of the given pixel size with the font of the size mode
     * (8 small, 0 medium, 16 large).
     */
    public synchronized void resize(int width, int height, int fontSizeMode) {
        // 32 is the monospace face
        this.font = Font.getFont(32, 0, fontSizeMode);
        // The face is monospace, so the width of 'W' serves for every cell.
        this.cellWidth = Math.max(1, font.charWidth('W'));
        this.cellHeight = Math.max(1, font.getHeight());
        // the view keeps a floor height that may pass its session's: the rows fit the part shown
        TerminalContainer session = panel == null ? null : panel.getSession();
        // A session height of 0 or less counts as unknown and leaves the passed height as it is.
        if (session != null && session.getHeight() > 0) {
            height = Math.min(height, session.getHeight());
        }
        this.width = width;
        this.height = height;
        // Integer division drops any partial cell: 250 pixels with 8-pixel cells gives 31 columns.
        // At least one column and one row are kept.
        int newColumns = Math.max(1, width / cellWidth);
        int newRows = Math.max(1, height / cellHeight);
        // With the same grid size, only the pixel size is stored; the contents, cursor, scroll
        // region and view offset are kept.
        if (text != null && newColumns == columns && newRows == rows) {
            return;
        }
        char[][] oldText = text;
        int[][] oldAttrs = attrs;
        int oldRows = rows;
        // Lines above the cursor that no longer fit go to the history, so the cursor line stays.
        int shift = 0;
        if (oldText != null && cursorY >= newRows) {
            // Example: with the cursor on row 30 and 24 new rows, shift is 7, so old rows 0-6 go
            // to history and old row 30 becomes row 23. addHistory runs before text is replaced,
            // so attrsOf still finds each line's attributes in the old grid.
            shift = cursorY - newRows + 1;
            for (int i = 0; i < shift; i++) {
                addHistory(oldText[i]);
            }
        }
        this.columns = newColumns;
        this.rows = newRows;
        this.text = new char[rows][columns];
        this.attrs = new int[rows][columns];
        // Each new row starts blank with default attributes and takes as much of the shifted old
        // row as fits. Cells beyond the old width stay blank.
        for (int r = 0; r < rows; r++) {
            clearLine(text[r], attrs[r], 0, columns, DEFAULT_ATTR);
            if (oldText != null && r + shift < oldRows) {
                int n = Math.min(columns, oldText[r + shift].length);
                System.arraycopy(oldText[r + shift], 0, text[r], 0, n);
                System.arraycopy(oldAttrs[r + shift], 0, attrs[r], 0, n);
            }
        }
        // The hidden main screen is refitted from its top, without the shift, so leaving the
        // alternate screen after a resize finds arrays of the current size.
        if (savedText != null) {
            char[][] st = new char[rows][columns];
            int[][] sa = new int[rows][columns];
            for (int r = 0; r < rows; r++) {
                clearLine(st[r], sa[r], 0, columns, DEFAULT_ATTR);
                if (r < savedText.length) {
                    int n = Math.min(columns, savedText[r].length);
                    System.arraycopy(savedText[r], 0, st[r], 0, n);
                    System.arraycopy(savedAttrs[r], 0, sa[r], 0, n);
                }
            }
            this.savedText = st;
            this.savedAttrs = sa;
        }
        // Custom tab stops are lost: stops go back to every 8 columns.
        this.tabStops = new boolean[columns];
        for (int c = 8; c < columns; c += 8) {
            tabStops[c] = true;
        }
        this.cursorY = Math.max(0, Math.min(rows - 1, cursorY - shift));
        this.cursorX = Math.min(columns - 1, cursorX);
        this.wrapPending = false;
        // The scroll region and the view return to the full screen and the live lines, because the
        // old bounds may not fit the new row count.
        this.top = 0;
        this.bottom = rows - 1;
        this.viewOffset = 0;
        // the remote side is told when the view is drawn, so only the size the layout settles on
        sizeChanged = oldText != null;
        refresh();
    }

    /**
     * Shows the live screen again: the view goes back to the bottom of the history.
     */
    public void clear() {
        this.viewOffset = 0;
        refresh();
    }

    /**
     * The session has ended: further output is ignored and the cursor is hidden.
     */
    public void stop() {
        this.stopped = true;
        refresh();
    }

    /**
     * Only asks the panel to repaint; the drawing itself happens later in paintBuffer and
     * paintCursor.
     */
    public void refresh() {
        if (panel != null) {
            panel.repaint();
        }
    }

    public int getCellWidth() {
        return this.cellWidth;
    }

    public int getCellHeight() {
        return this.cellHeight;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getRows() {
        return this.rows;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getCursorColumn() {
        return this.cursorX;
    }

    public int getCursorRow() {
        return this.cursorY;
    }

    public int getForeground() {
        return this.foreground;
    }

    public int getBackground() {
        return this.background;
    }

    /**
     * The cursor is shown while the session runs, the remote side has not hidden it and the view
     * is not scrolled back.
     */
    public boolean isCursorShown() {
        return !stopped && cursorVisible && viewOffset == 0;
    }

    /**
     * Local echo is on while send/receive mode (SRM) is reset.
     */
    public boolean isLocalEcho() {
        return this.localEcho;
    }

    public void putChar(char c) {
        // Wraps the char in a one-element array so it goes through the same parsing and repaint as
        // a chunk.
        putChars(new char[]{c}, 0, 1);
    }

    public void putChars(char[] chars, int offset, int length) {
        // The whole chunk is parsed under the lock. A sequence split across calls carries on,
        // because the parser state lives in fields. The chars from offset to offset + length - 1
        // must lie inside the array. Any output returns the view to the live screen, and the
        // repaint is requested after the lock is released.
        synchronized (this) {
            if (stopped) {
                return;
            }
            for (int i = offset; i < offset + length; i++) {
                process(chars[i]);
            }
            viewOffset = 0;
        }
        refresh();
    }

    /**
     * Scrolls the view over the scroll-back buffer; false when it cannot move further.
     */
    public synchronized boolean scrollVertical(int lines) {
        int offset = Math.max(0, Math.min(history.size(), viewOffset - lines));
        if (offset == viewOffset) {
            return false;
        }
        viewOffset = offset;
        refresh();
        return true;
    }

    /**
     * The grid is as wide as the view, so there is nothing to scroll sideways.
     */
    public boolean scrollHorizontal(int columns) {
        return false;
    }

    public synchronized void paintBuffer(Canvas canvas, int left, int top, int right, int bottom, boolean busy) {
        // The pending size notice is sent here, under the lock, so the remote side hears the grid
        // size once per change. left, top, right and bottom bound the pixels to repaint; only the
        // rows crossing that area are drawn.
        TerminalListener listener = panel == null ? null : TextEditorPanel.listenerOf(panel);
        if (sizeChanged && listener != null) {
            sizeChanged = false;
            listener.resizeTerminal(columns, rows, width, height);
        }
        canvas.setColor(background);
        canvas.fillRect(left, top, right - left, bottom - top);
        canvas.setFont(font);
        // Example: with 12-pixel cells, an area from y 30 to y 60 draws rows 2 to 4.
        int first = Math.max(0, top / cellHeight);
        int last = Math.min(rows - 1, (bottom - 1) / cellHeight);
        for (int r = first; r <= last; r++) {
            // Rows above viewOffset come from history. Example: with offset 3 and 100 history
            // lines, rows 0-2 show history entries 97-99 and row 3 shows live row 0.
            int line = r - viewOffset;
            char[] rowText;
            int[] rowAttrs;
            if (line < 0) {
                Object[] old = (Object[]) history.elementAt(history.size() + line);
                rowText = (char[]) old[0];
                rowAttrs = (int[]) old[1];
            } else {
                rowText = text[line];
                rowAttrs = attrs[line];
            }
            int y = r * cellHeight;
            // History lines keep the width they had when stored, so narrower ones draw only their
            // own cells and wider ones are cut at the column count.
            int n = Math.min(columns, rowText.length);
            int start = 0;
            // one run of cells with the same attributes is drawn at a time
            while (start < n) {
                int a = rowAttrs[start];
                int end = start + 1;
                while (end < n && rowAttrs[end] == a) {
                    end++;
                }
                // Foreground index 8 gives the scheme colour, and BOLD moves 0-7 to BRIGHT.
                // Reverse swaps the two colours after they have been looked up.
                int fg = colour(a & 15, foreground, (a & BOLD) != 0);
                int bg = colour((a >> 4) & 15, background, false);
                if ((a & REVERSE) != 0) {
                    int t = fg;
                    fg = bg;
                    bg = t;
                }
                int x = start * cellWidth;
                int w = (end - start) * cellWidth;
                // The scheme background was already filled for the whole area, so only runs with
                // another background are filled again, and spaces are skipped.
                if (bg != background) {
                    canvas.setColor(bg);
                    canvas.fillRect(x, y, w, cellHeight);
                }
                canvas.setColor(fg);
                for (int c = start; c < end; c++) {
                    if (rowText[c] != ' ') {
                        canvas.drawChar(rowText[c], c * cellWidth, y);
                    }
                }
                if ((a & UNDERLINE) != 0) {
                    canvas.drawLine(x, y + cellHeight - 1, x + w - 1, y + cellHeight - 1);
                }
                start = end;
            }
        }
        // While output is being drawn, the caret is left out so it does not flicker.
        this.busy = busy;
    }

    boolean isBusy() {
        return this.busy;
    }

    /**
     * Draws where the view stands in the scroll-back buffer: a bar on the right edge and the title.
     */
    public synchronized void paintCursor(Canvas canvas, int left, int top, int right, int bottom) {
        // The bar length is the shown share of all lines, at least one cell. Its position runs
        // from the top (offset equal to the history size) to the bottom (offset 0). Example: 24
        // rows of 10 pixels with 216 history lines gives total 240, a bar of 24 pixels, and barTop
        // 216 at offset 0. With an empty history the bar covers the whole height.
        int total = history.size() + rows;
        int viewHeight = rows * cellHeight;
        int barHeight = Math.max(cellHeight, viewHeight * rows / total);
        int barTop = (history.size() - viewOffset) * (viewHeight - barHeight) / Math.max(1, history.size());
        canvas.setColor(foreground);
        canvas.fillRect(right - 3, top + barTop, 3, barHeight);
        canvas.setFont(font);
        canvas.drawString(title, left, top);
    }

    private int colour(int index, int def, boolean bold) {
        // Index 8, the default colour, and anything above 7 give the passed scheme colour.
        if (index > 7) {
            return def;
        }
        return bold ? BRIGHT[index] : PALETTE[index];
    }

    // ---- the VT100 parser --------------------------------------------------------------------

    private void process(char c) {
        // C0 controls act in every state but OSC
        if (state != OSC && c < 32) {
            control(c);
            return;
        }
        switch (state) {
            case NORMAL:
                // 0x9B is the 8-bit CSI; DEL is dropped.
                if (c == 0x9B) {
                    startCsi();
                } else if (c != 127) {
                    print(c);
                }
                break;
            case ESCAPE:
                escape(c);
                break;
            case CSI:
                csi(c);
                break;
            case OSC:
                // BEL or the 8-bit string terminator ends the string.
                if (c == 7 || c == 0x9C) {
                    endOsc();
                } else if (c == 27) {
                    // ESC \ ends the string too; the backslash is then ignored
                    endOsc();
                    state = ESCAPE;
                } else if (oscText.length() < 256) {
                    oscText.append(c);
                }
                break;
            case CHARSET:
                // Only '0' selects line drawing; any other designator selects the plain set for G0
                // or G1.
                if (charsetTarget == '(') {
                    graphics = c == '0';
                } else if (charsetTarget == ')') {
                    g1Graphics = c == '0';
                }
                state = NORMAL;
                break;
            case HASH:
                if (c == '8') {
                    // DECALN: fill the screen with E
                    for (int r = 0; r < rows; r++) {
                        clearLine(text[r], attrs[r], 0, columns, DEFAULT_ATTR);
                        for (int x = 0; x < columns; x++) {
                            text[r][x] = 'E';
                        }
                    }
                }
                state = NORMAL;
                break;
            case SPACE:
                // ESC space G turns 8-bit controls on and ESC space F turns them off.
                if (c == 'G') {
                    c1Mode = true;
                } else if (c == 'F') {
                    c1Mode = false;
                }
                state = NORMAL;
                break;
            default:
                state = NORMAL;
        }
    }

    private void control(char c) {
        switch (c) {
            // Backspace stops at column 0.
            case 8:
                if (cursorX > 0) {
                    cursorX--;
                }
                wrapPending = false;
                break;
            case 9:
                // Moves at least one column, then on to the next stop, but not past the last
                // column. Example: with 80 columns, the cursor goes from 3 to 8, and from 78 to
                // 79.
                wrapPending = false;
                do {
                    cursorX++;
                } while (cursorX < columns - 1 && !tabStops[cursorX]);
                cursorX = Math.min(cursorX, columns - 1);
                break;
            // LF, VT and FF all feed a line; new-line mode adds a carriage return.
            case 10:
            case 11:
            case 12:
                lineFeed();
                if (newLineMode) {
                    cursorX = 0;
                }
                break;
            case 13:
                cursorX = 0;
                wrapPending = false;
                break;
            // SO and SI choose G1 or G0 for print.
            case 14:
                shiftOut = true;
                break;
            case 15:
                shiftOut = false;
                break;
            // CAN and SUB cancel any sequence in progress.
            case 24:
            case 26:
                state = NORMAL;
                break;
            case 27:
                state = ESCAPE;
                break;
            default:
                // BEL and the other controls are ignored
        }
    }

    private void escape(char c) {
        // The state goes back to NORMAL first, so one-char sequences end here; the cases that need
        // more chars set the next state themselves.
        state = NORMAL;
        switch (c) {
            case '[':
                startCsi();
                break;
            case ']':
                oscText.setLength(0);
                state = OSC;
                break;
            case '(':
            case ')':
                charsetTarget = c;
                state = CHARSET;
                break;
            case '#':
                state = HASH;
                break;
            case ' ':
                state = SPACE;
                break;
            case '7':
                saveCursor();
                break;
            case '8':
                restoreCursor();
                break;
            case 'D':
                lineFeed();
                break;
            case 'E':
                lineFeed();
                cursorX = 0;
                break;
            case 'M':
                reverseIndex();
                break;
            case 'H':
                // Sets a tab stop at the cursor column.
                tabStops[cursorX] = true;
                break;
            case '=':
                applicationKeypad = true;
                break;
            case '>':
                applicationKeypad = false;
                break;
            case 'Z':
                // The same identity reply as CSI c.
                answer("\u001B[?1;2c");
                break;
            case 'c':
                reset();
                break;
            default:
                // other escape sequences are ignored
        }
    }

    private void startCsi() {
        state = CSI;
        paramCount = 0;
        // params[0] starts at -1, so a CSI with no digits reads its first parameter as the
        // default.
        params[0] = -1;
        privateMode = false;
    }

    private void csi(char c) {
        // Digits build the current parameter in decimal, with a -1 placeholder counting as 0.
        // Example: "12;5" gives params 12 and 5 and a paramCount of 2.
        if (c >= '0' && c <= '9') {
            if (paramCount == 0) {
                paramCount = 1;
            }
            int p = params[paramCount - 1];
            params[paramCount - 1] = (p < 0 ? 0 : p) * 10 + (c - '0');
            return;
        }
        // Each separator opens a new parameter set to -1. Once 16 are stored, no more are opened,
        // and later digits run on into the last one.
        if (c == ';') {
            if (paramCount == 0) {
                paramCount = 1;
            }
            if (paramCount < params.length) {
                params[paramCount++] = -1;
            }
            return;
        }
        if (c == '?' || c == '>' || c == '=') {
            privateMode = true;
            return;
        }
        // Any final byte from '@' upward ends the sequence and is dispatched below.
        if (c < '@') {
            // intermediate bytes are ignored
            return;
        }
        state = NORMAL;
        int n = param(0, 1);
        switch (c) {
            case 'A':
                // Cursor up stops at the region top, or at row 0 when the cursor starts above the
                // region. moveTo may clamp further in origin mode; cursor down mirrors this at the
                // bottom.
                moveTo(cursorX, Math.max(cursorY < top ? 0 : top, cursorY - n));
                break;
            case 'B':
                moveTo(cursorX, Math.min(cursorY > bottom ? rows - 1 : bottom, cursorY + n));
                break;
            case 'C':
                moveTo(cursorX + n, cursorY);
                break;
            case 'D':
                moveTo(cursorX - n, cursorY);
                break;
            case 'E':
                moveTo(0, Math.min(bottom, cursorY + n));
                break;
            case 'F':
                moveTo(0, Math.max(top, cursorY - n));
                break;
            case 'G':
            case '`':
                moveTo(n - 1, cursorY);
                break;
            case 'H':
            case 'f':
                // CUP takes the row first, then the column, both 1-based; in origin mode the row
                // counts from the region top.
                moveTo(param(1, 1) - 1, (originMode ? top : 0) + n - 1);
                break;
            case 'd':
                moveTo(cursorX, (originMode ? top : 0) + n - 1);
                break;
            case 'J':
                eraseDisplay(param(0, 0));
                break;
            case 'K':
                eraseLine(param(0, 0));
                break;
            case 'L':
                // Insert line and delete line act only while the cursor is inside the scroll
                // region.
                if (cursorY >= top && cursorY <= bottom) {
                    scrollDown(cursorY, n);
                }
                break;
            case 'M':
                if (cursorY >= top && cursorY <= bottom) {
                    scrollUp(cursorY, n);
                }
                break;
            case 'P':
                deleteChars(n);
                break;
            case '@':
                insertChars(n);
                break;
            case 'X':
                // Blanks n cells from the cursor with the current attribute, flags included,
                // without moving the cursor.
                clearLine(text[cursorY], attrs[cursorY], cursorX, Math.min(columns, cursorX + n), attr);
                break;
            case 'S':
                scrollUp(top, n);
                break;
            case 'T':
                scrollDown(top, n);
                break;
            case 'r':
                // setScrollRegion ignores bad bounds. Example: CSI 5;20 r makes rows 4-19 the
                // region and homes the cursor.
                setScrollRegion(param(0, 1) - 1, param(1, rows) - 1);
                break;
            case 'm':
                setAttributes();
                break;
            case 'h':
            case 'l':
                // Every listed mode is applied. With no parameter, mode 0 is tried, and no case
                // matches it.
                for (int i = 0; i < Math.max(1, paramCount); i++) {
                    setMode(param(i, 0), c == 'h');
                }
                break;
            case 's':
                saveCursor();
                break;
            case 'u':
                restoreCursor();
                break;
            case 'g':
                // CSI 3 g clears all tab stops; any other value clears only the stop at the
                // cursor.
                if (param(0, 0) == 3) {
                    tabStops = new boolean[columns];
                } else {
                    tabStops[cursorX] = false;
                }
                break;
            case 'c':
                if (!privateMode) {
                    answer("\u001B[?1;2c");
                }
                break;
            case 'n':
                // 5 answers "OK". 6 reports the cursor 1-based, with the row counted from the
                // region top in origin mode. Example: row 4, column 9 gives ESC [ 5;10R.
                if (param(0, 0) == 5) {
                    answer("\u001B[0n");
                } else if (param(0, 0) == 6) {
                    int row = originMode ? cursorY - top : cursorY;
                    answer("\u001B[" + (row + 1) + ";" + (cursorX + 1) + "R");
                }
                break;
            default:
                // other sequences are ignored
        }
    }

    private int param(int index, int def) {
        // A missing, omitted or zero parameter gives def, so CSI 0 A still moves up one row.
        if (index >= paramCount || params[index] <= 0) {
            return def;
        }
        return params[index];
    }

    private void setMode(int mode, boolean on) {
        // The ?-prefixed DEC private modes and the plain ANSI modes share numbers, so privateMode
        // picks the table.
        if (privateMode) {
            switch (mode) {
                case 1:
                    applicationCursor = on;
                    break;
                case 6:
                    originMode = on;
                    // Switching origin mode either way homes the cursor, to the region top or to
                    // row 0.
                    moveTo(0, on ? top : 0);
                    break;
                case 7:
                    autoWrap = on;
                    break;
                case 25:
                    cursorVisible = on;
                    break;
                case 47:
                case 1047:
                case 1049:
                    alternateScreen(on, mode == 1049);
                    break;
                default:
            }
        } else {
            switch (mode) {
                case 4:
                    insertMode = on;
                    break;
                case 12:
                    // SRM set means the remote side echoes, so local echo turns off.
                    localEcho = !on;
                    break;
                case 20:
                    newLineMode = on;
                    break;
                default:
            }
        }
    }

    private void setAttributes() {
        // With no parameters the attributes reset. 30-37 and 40-47 write the colour number into
        // the low and next nibble, 39 and 49 write back 8, and 90-97 reuse the normal colours with
        // BOLD added, so they draw from BRIGHT. Example: CSI 1;31 m gives bright red on the scheme
        // background. Other numbers are ignored.
        if (paramCount == 0) {
            attr = DEFAULT_ATTR;
            return;
        }
        for (int i = 0; i < paramCount; i++) {
            int p = params[i] < 0 ? 0 : params[i];
            if (p == 0) {
                attr = DEFAULT_ATTR;
            } else if (p == 1) {
                attr |= BOLD;
            } else if (p == 4) {
                attr |= UNDERLINE;
            } else if (p == 7) {
                attr |= REVERSE;
            } else if (p == 22) {
                attr &= ~BOLD;
            } else if (p == 24) {
                attr &= ~UNDERLINE;
            } else if (p == 27) {
                attr &= ~REVERSE;
            } else if (p >= 30 && p <= 37) {
                attr = (attr & ~15) | (p - 30);
            } else if (p == 39) {
                attr = (attr & ~15) | 8;
            } else if (p >= 40 && p <= 47) {
                attr = (attr & ~(15 << 4)) | ((p - 40) << 4);
            } else if (p == 49) {
                attr = (attr & ~(15 << 4)) | (8 << 4);
            } else if (p >= 90 && p <= 97) {
                attr = (attr & ~15) | (p - 90) | BOLD;
            }
        }
    }

    private void print(char c) {
        // Line drawing applies when the active set, G0 unless shifted out, is the graphics one.
        if (graphics && !shiftOut || g1Graphics && shiftOut) {
            c = lineDrawing(c);
        }
        // A wrap deferred from the last column happens only now, when another char arrives.
        if (wrapPending) {
            wrapPending = false;
            cursorX = 0;
            lineFeed();
        }
        if (insertMode) {
            insertChars(1);
        }
        // With autowrap off, the cursor stays in the last column, so later chars overwrite that
        // cell.
        text[cursorY][cursorX] = c;
        attrs[cursorY][cursorX] = attr;
        if (cursorX < columns - 1) {
            cursorX++;
        } else if (autoWrap) {
            wrapPending = true;
        }
    }

    /**
     * The DEC special graphics set, drawn with plain characters that every phone font has.
     */
    private static char lineDrawing(char c) {
        switch (c) {
            // Corners, tees and the cross all become '+'.
            case 'j':
            case 'k':
            case 'l':
            case 'm':
            case 'n':
            case 't':
            case 'u':
            case 'v':
            case 'w':
                return '+';
            case 'q':
                return '-';
            case 'x':
                return '|';
            case 'a':
                return '#';
            case '`':
                return '*';
            case '~':
                return 'o';
            default:
                return c;
        }
    }

    private void lineFeed() {
        // At the region bottom the region scrolls. Below the region, the cursor moves down until
        // the last row and does not scroll there.
        wrapPending = false;
        if (cursorY == bottom) {
            scrollUp(top, 1);
        } else if (cursorY < rows - 1) {
            cursorY++;
        }
    }

    private void reverseIndex() {
        // At the region top the region scrolls down. Above it, the cursor moves up until row 0.
        wrapPending = false;
        if (cursorY == top) {
            scrollDown(top, 1);
        } else if (cursorY > 0) {
            cursorY--;
        }
    }

    private void moveTo(int x, int y) {
        // Clamps to the grid, or to the scroll region in origin mode.
        wrapPending = false;
        cursorX = Math.max(0, Math.min(columns - 1, x));
        int minY = originMode ? top : 0;
        int maxY = originMode ? bottom : rows - 1;
        cursorY = Math.max(minY, Math.min(maxY, y));
    }

    /**
     * Moves the lines from the given one to the bottom of the region up by n; lines that leave
     * the top of the whole main screen go to the history.
     */
    private void scrollUp(int from, int n) {
        // n is capped at the number of lines from the given one to the region bottom.
        n = Math.min(n, bottom - from + 1);
        for (int i = 0; i < n; i++) {
            char[] t = text[from];
            int[] a = attrs[from];
            // The top line goes to history only when the region covers the whole screen and the
            // main screen is shown; a new array then takes its place so the stored line is not
            // reused. In the other cases the leaving row is blanked and put back at the bottom.
            if (from == 0 && bottom == rows - 1 && savedText == null) {
                addHistory(t);
                t = new char[columns];
                a = new int[columns];
            }
            for (int r = from; r < bottom; r++) {
                text[r] = text[r + 1];
                attrs[r] = attrs[r + 1];
            }
            // New lines get the current colours without the flag bits.
            clearLine(t, a, 0, columns, attr & ~(BOLD | UNDERLINE | REVERSE));
            text[bottom] = t;
            attrs[bottom] = a;
        }
    }

    private void scrollDown(int from, int n) {
        // The mirror of scrollUp: the bottom line is blanked and reused at the given row, and
        // nothing goes to history.
        n = Math.min(n, bottom - from + 1);
        for (int i = 0; i < n; i++) {
            char[] t = text[bottom];
            int[] a = attrs[bottom];
            for (int r = bottom; r > from; r--) {
                text[r] = text[r - 1];
                attrs[r] = attrs[r - 1];
            }
            clearLine(t, a, 0, columns, attr & ~(BOLD | UNDERLINE | REVERSE));
            text[from] = t;
            attrs[from] = a;
        }
    }

    private void addHistory(char[] line) {
        history.addElement(new Object[]{line, attrsOf(line)});
        // Beyond HISTORY entries, the oldest is dropped.
        if (history.size() > HISTORY) {
            history.removeElementAt(0);
        }
    }

    private int[] attrsOf(char[] line) {
        // Looks for the attribute row by array identity in the current grid. A line not found gets
        // default attributes throughout.
        for (int r = 0; r < rows; r++) {
            if (text[r] == line) {
                return attrs[r];
            }
        }
        int[] a = new int[line.length];
        for (int i = 0; i < a.length; i++) {
            a[i] = DEFAULT_ATTR;
        }
        return a;
    }

    private void setScrollRegion(int from, int to) {
        // Takes 0-based rows and needs the top above the bottom, so a region of one line is
        // refused.
        if (from < 0 || to >= rows || from >= to) {
            return;
        }
        top = from;
        bottom = to;
        moveTo(0, originMode ? top : 0);
    }

    private void eraseDisplay(int mode) {
        // Mode 0 erases from the cursor to the end, 1 from the start through the cursor, and any
        // other value the whole screen. History is left alone.
        int blank = attr & ~(BOLD | UNDERLINE | REVERSE);
        if (mode == 0) {
            clearLine(text[cursorY], attrs[cursorY], cursorX, columns, blank);
            for (int r = cursorY + 1; r < rows; r++) {
                clearLine(text[r], attrs[r], 0, columns, blank);
            }
        } else if (mode == 1) {
            clearLine(text[cursorY], attrs[cursorY], 0, cursorX + 1, blank);
            for (int r = 0; r < cursorY; r++) {
                clearLine(text[r], attrs[r], 0, columns, blank);
            }
        } else {
            for (int r = 0; r < rows; r++) {
                clearLine(text[r], attrs[r], 0, columns, blank);
            }
        }
        wrapPending = false;
    }

    private void eraseLine(int mode) {
        // Same modes as eraseDisplay, limited to the cursor line.
        int blank = attr & ~(BOLD | UNDERLINE | REVERSE);
        if (mode == 0) {
            clearLine(text[cursorY], attrs[cursorY], cursorX, columns, blank);
        } else if (mode == 1) {
            clearLine(text[cursorY], attrs[cursorY], 0, cursorX + 1, blank);
        } else {
            clearLine(text[cursorY], attrs[cursorY], 0, columns, blank);
        }
        wrapPending = false;
    }

    private void deleteChars(int n) {
        char[] t = text[cursorY];
        int[] a = attrs[cursorY];
        // n is capped at the cells from the cursor on. Example: with 10 columns, cursor 3 and n 2,
        // cells 5-9 move to 3-7 and cells 8-9 are blanked.
        n = Math.min(n, columns - cursorX);
        System.arraycopy(t, cursorX + n, t, cursorX, columns - cursorX - n);
        System.arraycopy(a, cursorX + n, a, cursorX, columns - cursorX - n);
        clearLine(t, a, columns - n, columns, attr & ~(BOLD | UNDERLINE | REVERSE));
        wrapPending = false;
    }

    private void insertChars(int n) {
        char[] t = text[cursorY];
        int[] a = attrs[cursorY];
        // The cells pushed past the last column are lost, and the n opened cells are blanked.
        n = Math.min(n, columns - cursorX);
        System.arraycopy(t, cursorX, t, cursorX + n, columns - cursorX - n);
        System.arraycopy(a, cursorX, a, cursorX + n, columns - cursorX - n);
        clearLine(t, a, cursorX, cursorX + n, attr & ~(BOLD | UNDERLINE | REVERSE));
    }

    private static void clearLine(char[] t, int[] a, int from, int to, int blank) {
        // from is inclusive and to exclusive.
        for (int i = from; i < to; i++) {
            t[i] = ' ';
            a[i] = blank;
        }
    }

    private void saveCursor() {
        savedX = cursorX;
        savedY = cursorY;
        savedAttr = attr;
        savedOrigin = originMode;
    }

    private void restoreCursor() {
        // Origin mode comes back before moveTo, so the clamp uses the restored mode.
        originMode = savedOrigin;
        attr = savedAttr;
        moveTo(savedX, savedY);
    }

    private void alternateScreen(boolean on, boolean saveCursor) {
        // Does nothing when already on the asked screen. The main grid is parked in savedText, and
        // the alternate screen starts blank and is dropped on leaving. Only mode 1049 saves the
        // cursor on entry and restores it on leaving.
        if (on == (savedText != null)) {
            return;
        }
        if (on && saveCursor) {
            saveCursor();
        }
        char[][] t = text;
        int[][] a = attrs;
        if (on) {
            savedText = t;
            savedAttrs = a;
            text = new char[rows][columns];
            attrs = new int[rows][columns];
            for (int r = 0; r < rows; r++) {
                clearLine(text[r], attrs[r], 0, columns, DEFAULT_ATTR);
            }
        } else {
            text = savedText;
            attrs = savedAttrs;
            savedText = null;
            savedAttrs = null;
            if (saveCursor) {
                restoreCursor();
            }
        }
    }

    private void reset() {
        // Leaves the alternate screen first, so the main screen is what gets cleared. History, tab
        // stops, the title, c1Mode, local echo and the saved cursor are kept.
        alternateScreen(false, false);
        attr = DEFAULT_ATTR;
        for (int r = 0; r < rows; r++) {
            clearLine(text[r], attrs[r], 0, columns, DEFAULT_ATTR);
        }
        cursorX = 0;
        cursorY = 0;
        top = 0;
        bottom = rows - 1;
        wrapPending = false;
        originMode = false;
        autoWrap = true;
        insertMode = false;
        newLineMode = false;
        cursorVisible = true;
        applicationCursor = false;
        keypadMode = false;
        applicationKeypad = false;
        graphics = false;
        g1Graphics = false;
        shiftOut = false;
    }

    /**
     * Sends a reply of the terminal (device attributes, status and cursor reports) to the
     * remote side.
     */
    private void answer(String reply) {
        // Without a panel or listener the reply is dropped.
        TerminalListener listener = panel == null ? null : TextEditorPanel.listenerOf(panel);
        if (listener != null) {
            listener.writeChars(reply.toCharArray(), true);
        }
    }

    private void endOsc() {
        // Other OSC strings are discarded. The title repaint comes from putChars, which refreshes
        // after each chunk.
        state = NORMAL;
        String s = oscText.toString();
        // OSC 0 and 2 set the window title
        if (s.startsWith("0;") || s.startsWith("2;")) {
            title = s.substring(2);
        }
    }
}
