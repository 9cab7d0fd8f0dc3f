import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSH terminal as a connect opens it (TerminalFileSystem.openTerminal: pty-req, shell,
 * TerminalContainer's send and pump threads) against the sshd on 127.0.0.1:2222, a Telnet
 * terminal against the daemon on 127.0.0.1:2323, and the keys the terminal sends.
 */
public class SshTerminalTest {

    /**
     * Shared with SshSftpTest, whose setup builds it once for every test here.
     */
    static MainApp app;

    @BeforeClass
    public static void device() throws Exception {
        // The sshd device setup runs before the headless one, and app is read only after both.
        SshSftpTest.device();
        FilesTabTest.headlessDevice();
        app = SshSftpTest.app;
        // inside the trial period, so the container takes the streams
        SettingsStore.putLong("_41", System.currentTimeMillis());
    }

    /** Waits until a line of the drawn screen holds text, and returns that line. */
    static String waitForLine(Renderer view, String text) throws Exception {
        // Ten seconds per wait. Each pass builds a new Screen so it reads what is drawn now, then
        // sleeps 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            TermScreenTest.Screen screen = new TermScreenTest.Screen(view);
            for (int i = 0; i < view.getRows(); i++) {
                if (screen.line(i).indexOf(text) >= 0) {
                    return screen.line(i);
                }
            }
            if (System.currentTimeMillis() >= end) {
                StringBuffer all = new StringBuffer();
                for (int i = 0; i < view.getRows(); i++) {
                    // Each row ends in '|' so trailing blanks show in the failure text.
                    all.append(screen.line(i)).append('|').append('\n');
                }
                fail("no line " + text + " in\n" + all);
            }
            Thread.sleep(100);
        }
    }

    static void type(TerminalContainer terminal, String s) {
        // Always flushed, so each typed line goes out at once.
        terminal.writeChars(s.toCharArray(), true);
    }

    @Test(timeout = 30000)
    public void shellOutputIsDrawnAndAResizeReachesThePty() throws Exception {
        Bookmark b = new Bookmark(Bookmark.TYPE_SSH_TERMINAL, SshSftpTest.HOST, SshSftpTest.PORT,
                "sshtest", "sshtest-pw");
        SshSftpTest.Prompt prompt = new SshSftpTest.Prompt();
        AbstractFileSystem fs = app.lookupService(b);
        fs.connect(prompt);
        TerminalContainer terminal = ((TerminalFileSystem) fs).openTerminal(app, MainScreen.create(app), prompt);
        try {
            Renderer view = terminal.getTerminalPanel().getRenderer();
            // shown: the send and pump threads start
            terminal.activate();
            // Cell sizes turn rows and columns into the pixel sizes that resize takes: 61 columns
            // by 17 rows is 61 * cw wide and 17 * ch high.
            int cw = view.getCellWidth();
            int ch = view.getCellHeight();
            // the pty has the view's size
            type(terminal, "stty size; echo A$((40+2))\r");
            assertEquals("A42", waitForLine(view, "A42").trim());
            // stty size prints rows, then columns.
            waitForLine(view, view.getRows() + " " + view.getColumns());
            view.resize(61 * cw, 17 * ch, 0);
            // the size the view is drawn at goes to the pty
            new TermScreenTest.Screen(view);
            // clear empties the screen, so the old size line cannot satisfy the waits below.
            type(terminal, "clear; stty size; echo B$((40+2))\r");
            waitForLine(view, "B42");
            waitForLine(view, "17 61");
            // a session shorter than the view (its floor is 200 px): the rows fit the part shown
            terminal.setHeight(9 * ch);
            view.resize(61 * cw, 17 * ch, 0);
            // The rows come from the 9-row height, not from the 17 rows asked for.
            assertEquals(9, view.getRows());
            // exit ends the shell: the connection reports no more session
            type(terminal, "exit\r");
            long end = System.currentTimeMillis() + 10000;
            // Up to ten seconds for the connection to leave its connecting state. connectionOf
            // reads the private field.
            while (((Connection) connectionOf(terminal)).isConnecting()) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        } finally {
            // The terminal goes before the file system, in finally, so a failed wait still ends
            // the session before the next test.
            terminal.disconnectTerminal();
            fs.disconnect();
        }
    }

    /**
     * Disconnect/Close of one of two terminals on a connection ("New Term"): the other one goes on
     * and takes the screen's commands; closing the last one ends the connection.
     */
    @Test(timeout = 30000)
    public void closingOneTerminalLeavesTheOtherOnTheConnection() throws Exception {
        Bookmark b = new Bookmark(Bookmark.TYPE_SSH_TERMINAL, SshSftpTest.HOST, SshSftpTest.PORT,
                "sshtest", "sshtest-pw");
        SshSftpTest.Prompt prompt = new SshSftpTest.Prompt();
        AbstractFileSystem fs = app.lookupService(b);
        fs.connect(prompt);
        TerminalContainer two = ((TerminalFileSystem) fs).openTerminal(app, MainScreen.create(app), prompt);
        // two is opened first, so one is the newer terminal on the same connection.
        TerminalContainer one = ((TerminalFileSystem) fs).openTerminal(app, MainScreen.create(app), prompt);
        // the canvas is on show; two is opened, then one is in front
        Device.getInstance().shown(true);
        two.show();
        one.show();
        // This loop has no deadline of its own. The 30 s test timeout bounds it.
        while (MainScreen.create(app).getContainer().getCurrent() != one) {
            Thread.sleep(20);
        }
        two.activate();
        // as the task runner does
        AddTask close = new AddTask(app, one);
        // Both execute and cleanup run, in that order.
        close.execute();
        close.cleanup();
        // With one gone, the screen's back command is two's.
        assertSame(TerminalContainer.getBackItem(two), MainScreen.create(app).getBackCommand());
        type(two, "echo C$((40+2))\r");
        waitForLine(two.getTerminalPanel().getRenderer(), "C42");
        // Closing the last terminal also ends the connection.
        new AddTask(app, two).execute();
        assertFalse(fs.isConnected());
    }

    @Test(timeout = 40000)
    public void telnetExitEndsTheSession() throws Exception {
        Bookmark b = new Bookmark(Bookmark.TYPE_TELNET, SshSftpTest.HOST, 2323, "sshtest", "sshtest-pw");
        SshSftpTest.Prompt prompt = new SshSftpTest.Prompt();
        AbstractFileSystem fs = app.lookupService(b);
        fs.connect(prompt);
        TerminalContainer terminal = ((TerminalFileSystem) fs).openTerminal(app, MainScreen.create(app), prompt);
        try {
            Renderer view = terminal.getTerminalPanel().getRenderer();
            terminal.activate();
            // The Telnet daemon's own login, with the bookmark's user and password typed in.
            waitForLine(view, "login: ");
            type(terminal, "sshtest\r");
            waitForLine(view, "Password: ");
            type(terminal, "sshtest-pw\r");
            waitForLine(view, "sshtest@");
            // as a user would, once the prompt has settled: a line typed the moment the prompt
            // was drawn was now and then lost by the shell
            Thread.sleep(1000);
            type(terminal, "exit\r");
            // the server closes the connection: the terminal sees it and stops, as after an SSH exit
            long end = System.currentTimeMillis() + 20000;
            // The cursor is hidden once the terminal stops.
            while (view.isCursorShown()) {
                assertTrue("the session never ended", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        } finally {
            terminal.disconnectTerminal();
            fs.disconnect();
        }
    }

    @Test
    public void keyBarArrowInKeypadModeStaysACursorKey() throws Exception {
        final StringBuffer sent = new StringBuffer();
        MainScreen screen = MainScreen.create(app);
        Bookmark b = new Bookmark(Bookmark.TYPE_SSH_TERMINAL, SshSftpTest.HOST, SshSftpTest.PORT, "sshtest", "sshtest-pw");
        // writeChars is captured, so no connection is needed and the test sees exactly the chars a
        // key sends.
        TerminalContainer terminal = new TerminalContainer(app, b, screen) {
            public void writeChars(char[] chars, boolean flush) {
                sent.append(chars);
            }
        };
        // on the main screen, which shows the name of the key sent
        screen.getContainer().add((ContainerListener) terminal);
        // vi starts with application cursor keys and the application keypad
        TermScreenTest.feed(terminal.getTerminalPanel().getRenderer(), "\u001B[?1h\u001B=");
        // the key bar's Down, fired
        terminal.getTabSwitcher().setSelection(0, 6);
        terminal.getTabSwitcher().setMode(8);
        // In application cursor mode Down is ESC O B. The keypad mode does not turn it into a
        // keypad code.
        assertEquals("\u001BOB", sent.toString());
    }

    static Object connectionOf(TerminalContainer terminal) throws Exception {
        // A private field, read by reflection.
        java.lang.reflect.Field f = TerminalContainer.class.getDeclaredField("connection");
        f.setAccessible(true);
        return f.get(terminal);
    }
}
