import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VT100 rules of the terminal view's Renderer, fed with byte sequences as a host sends them
 * and read back from what paintBuffer draws.
 */
public class TermScreenTest {

    /** MicroEmulator's fonts without a window, so the toolkit's Font has real metrics. */
    @BeforeClass
    public static void headlessDevice() {
        DrawTest.device();
    }

    /** Records what is drawn into a grid of cells. */
    static class Screen extends Canvas {
        final char[][] cells;
        final int[][] colours;
        final int cw;
        final int ch;
        int colour;

        Screen(Renderer r) {
            cw = r.getCellWidth();
            ch = r.getCellHeight();
            cells = new char[r.getRows()][r.getColumns()];
            colours = new int[r.getRows()][r.getColumns()];
            for (int i = 0; i < cells.length; i++) {
                java.util.Arrays.fill(cells[i], ' ');
                java.util.Arrays.fill(colours[i], -1);
            }
            r.paintBuffer(this, 0, 0, r.getColumns() * cw, r.getRows() * ch, false);
        }

        public void setColor(int rgb) { colour = rgb; }
        public void setFont(Font f) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawString(String s, int x, int y) { }
        public void drawChar(char c, int x, int y) {
            cells[y / ch][x / cw] = c;
            colours[y / ch][x / cw] = colour;
        }

        String line(int row) {
            return new String(cells[row]);
        }
    }

    static Renderer terminal(int columns, int rows) {
        Renderer r = new Renderer(1, 1, 0, null, null);
        r.resize(columns * r.getCellWidth(), rows * r.getCellHeight(), 0);
        assertEquals(columns, r.getColumns());
        assertEquals(rows, r.getRows());
        return r;
    }

    static void feed(Renderer r, String s) {
        char[] c = s.toCharArray();
        r.putChars(c, 0, c.length);
    }

    @Test
    public void cursorMovesAndWrites() {
        Renderer r = terminal(10, 4);
        feed(r, "ab\u001B[3;5Hc\u001B[Ad\u001B[2Ce\r\nf\u001B[9;99Hz\u001B[1;1H\u001B[2Dy\u001B[Bx\bw\tv");
        Screen s = new Screen(r);
        assertEquals("yb        ", s.line(0));
        assertEquals(" w   d  v ", s.line(1));
        assertEquals("f   c     ", s.line(2));
        assertEquals("         z", s.line(3));
        assertEquals(1, r.getCursorRow());
        assertEquals(9, r.getCursorColumn());
    }

    @Test
    public void eraseInDisplayAndLine() {
        Renderer r = terminal(6, 3);
        feed(r, "aaaaaa\r\nbbbbbb\r\ncccccc");
        feed(r, "\u001B[2;3H\u001B[K");
        assertEquals("bb    ", new Screen(r).line(1));
        feed(r, "\u001B[1K");
        assertEquals("      ", new Screen(r).line(1));
        feed(r, "\u001B[3;4H\u001B[1J");
        Screen s = new Screen(r);
        assertEquals("      ", s.line(0));
        assertEquals("    cc", s.line(2));
        feed(r, "\u001B[2J");
        assertEquals("      ", new Screen(r).line(2));
        feed(r, "\u001B[Hxyz\u001B[1;2H\u001B[P\u001B[@\u001B[@Q");
        assertEquals("xQ z  ", new Screen(r).line(0));
        feed(r, "\u001B[1;4H\u001B[X");
        assertEquals("xQ    ", new Screen(r).line(0));
    }

    @Test
    public void scrollRegionKeepsOtherLines() {
        Renderer r = terminal(4, 5);
        feed(r, "top\r\n1\r\n2\r\n3\r\nbot");
        // region rows 2-4: a line feed at its bottom scrolls only the region
        feed(r, "\u001B[2;4r\u001B[4;1H\nnew");
        Screen s = new Screen(r);
        assertEquals("top ", s.line(0));
        assertEquals("2   ", s.line(1));
        assertEquals("3   ", s.line(2));
        assertEquals("new ", s.line(3));
        assertEquals("bot ", s.line(4));
        // reverse index at the region's top scrolls it down; delete and insert line stay inside
        feed(r, "\u001B[2;1H\u001BMrev\u001B[3;1H\u001B[L");
        s = new Screen(r);
        assertEquals("rev ", s.line(1));
        assertEquals("    ", s.line(2));
        assertEquals("2   ", s.line(3));
        assertEquals("bot ", s.line(4));
        // with origin mode the home position is the region's top
        feed(r, "\u001B[?6h\u001B[HO");
        assertEquals("Oev ", new Screen(r).line(1));
    }

    @Test
    public void autowrapAndScrollBack() {
        Renderer r = terminal(3, 2);
        feed(r, "abc");
        // the cursor waits at the last column until the next char
        assertEquals(2, r.getCursorColumn());
        assertEquals(0, r.getCursorRow());
        feed(r, "de\r\nfg");
        Screen s = new Screen(r);
        assertEquals("de ", s.line(0));
        assertEquals("fg ", s.line(1));
        assertTrue(r.scrollVertical(-5));
        s = new Screen(r);
        assertEquals("abc", s.line(0));
        assertEquals("de ", s.line(1));
        assertFalse(r.scrollVertical(-1));
        assertTrue(r.scrollVertical(1));
        assertFalse(r.scrollVertical(1));
        // without autowrap the last column is overwritten
        feed(r, "\u001B[?7l\u001B[Hxyzw");
        assertEquals("xyw", new Screen(r).line(0));
    }

    @Test
    public void attributesAndColours() {
        Renderer r = terminal(8, 2);
        r.setCursorStyle("Green on Black");
        feed(r, "a\u001B[1;31mb\u001B[0;34mc\u001B[mdT\u001B[7mR");
        Screen s = new Screen(r);
        assertEquals(0x00FF00, s.colours[0][0]);
        assertEquals(0xFF0000, s.colours[0][1]);
        assertEquals(0x0000EE, s.colours[0][2]);
        assertEquals(0x00FF00, s.colours[0][3]);
        // reverse draws in the background colour
        assertEquals(0x000000, s.colours[0][5]);
    }

    @Test
    public void modesAndAlternateScreen() {
        Renderer r = terminal(6, 2);
        feed(r, "\u001B[?1h\u001B=\u001B[12l\u001B G");
        assertTrue(r.applicationCursor);
        assertTrue(r.applicationKeypad);
        assertTrue(r.isLocalEcho());
        assertTrue(r.c1Mode);
        feed(r, "\u001B[?1l\u001B>\u001B[12h\u001B F");
        assertFalse(r.applicationCursor || r.applicationKeypad || r.isLocalEcho() || r.c1Mode);

        feed(r, "shell\u001B[?1049h\u001B[2J\u001B[Hvi\u001B[?25l");
        assertEquals("vi    ", new Screen(r).line(0));
        assertFalse(r.isCursorShown());
        feed(r, "\u001B[?1049l\u001B[?25h");
        assertEquals("shell ", new Screen(r).line(0));
        assertEquals(5, r.getCursorColumn());
        assertTrue(r.isCursorShown());
        // a title from OSC 0, and the line drawing set drawn with plain chars
        feed(r, "\u001B]0;remote title\u0007\r\u001B(0lqk\u001B(B");
        assertEquals("remote title", r.getTitle());
        assertEquals("+-+ll ", new Screen(r).line(0));
    }

    /** A resize while a full-screen program runs keeps the main screen for its return. */
    @Test
    public void theMainScreenSurvivesAResizeOnTheAlternateScreen() {
        Renderer r = terminal(6, 2);
        feed(r, "shell\u001B[?1049h\u001B[2J\u001B[Hvi");
        r.resize(8 * r.getCellWidth(), 3 * r.getCellHeight(), 0);
        feed(r, "\u001B[?1049l");
        assertEquals("shell   ", new Screen(r).line(0));
        assertEquals(5, r.getCursorColumn());
    }
}
