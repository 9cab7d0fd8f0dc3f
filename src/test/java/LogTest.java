import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The log of a debug build (Logger, LogEntry) and the bug report (LogSender, LogCollector over
 * LineChannel) sent by SMTP to a small server of this test on 127.0.0.1:2525, where the
 * setting named after the report host ("smtp.reports.example") points the report's host. The
 * Logs page scrolls to the log's last line.
 */
public class LogTest {

    /**
     * The app created once in device(); each Sender and the Logs page are built on it.
     */
    static MainApp app;

    @BeforeClass
    public static void device() throws Exception {
        AppStartTest.newDevice();
        // fonts of a device without a window, for the Logs page
        DrawTest.device();
        app = new MainApp(null);
        SettingsStore.app = app;
        FilesLocalTest.MemoryStore store = new FilesLocalTest.MemoryStore();
        // The second value starts at 1; the refusal test expects it to be 0 after the report
        // question is answered with Messages.get(28).
        store.put("_58", new Integer(1));
        store.put("_56", new Integer(1));
        SettingsStore.init(store);
        // The property named after the report host gives the host and port, so the report connects
        // to the Smtp thread on loopback port 2525.
        System.setProperty("smtp.reports.example", "127.0.0.1:2525");
    }

    /** One SMTP session: records the lines it gets, refuses the command starting with refuse. */
    static class Smtp extends Thread {
        final ServerSocket server = new ServerSocket();
        /**
         * The server thread appends to this and the test reads it only after join.
         */
        final StringBuffer got = new StringBuffer();
        /**
         * Null means no command is refused.
         */
        final String refuse;

        Smtp(String refuse) throws IOException {
            this.refuse = refuse;
            // Set before bind, so the next test can bind port 2525 again while the previous
            // session's closed socket may still be lingering.
            server.setReuseAddress(true);
            // Binding in the constructor, before the test runs its Sender, means the port is
            // already listening when the client connects.
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 2525));
            // A session that never gets a connection does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        /**
         * SMTP replies end with CRLF, and the flush sends each one at once to a client that is
         * waiting for it.
         */
        static void reply(Writer out, String line) throws IOException {
            out.write(line + "\r\n");
            out.flush();
        }

        public void run() {
            try {
                // Only one connection is accepted, because the server socket is closed in finally.
                Socket s = server.accept();
                // A client that stops sending makes readLine throw after 5 seconds, and the error
                // is recorded, so the thread does not hang.
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                reply(out, "220 test");
                // True between DATA and the lone "." line, while lines are message body and get no
                // reply.
                boolean data = false;
                String line;
                while ((line = in.readLine()) != null) {
                    // Commands and body lines are joined with \n, so tests match the whole
                    // dialogue as one string.
                    got.append(line).append('\n');
                    if (data) {
                        if (line.equals(".")) {
                            data = false;
                            reply(out, "250 queued");
                        }
                    } else if (refuse != null && line.startsWith(refuse)) {
                        reply(out, "550 refused");
                    } else if (line.equals("DATA")) {
                        data = true;
                        reply(out, "354 go on");
                    } else if (line.equals("QUIT")) {
                        reply(out, "221 bye");
                        break;
                    } else {
                        // HELO, RSET, MAIL FROM and any other command get 250.
                        reply(out, "250 ok");
                    }
                }
                s.close();
            } catch (IOException e) {
                // The error text lands in got, so a failing assertion shows it.
                got.append("server: " + e);
            } finally {
                try {
                    // Frees port 2525 for the next test's Smtp.
                    server.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The report task with the user's answer to its question. */
    static class Sender extends LogSender {
        final String answer;

        Sender(String answer) {
            super(app);
            this.answer = answer;
        }

        /**
         * Returns the fixed answer for every question, whatever choices are offered.
         */
        public String askChoice(String title, String question, String[] choices, int def) {
            return answer;
        }

        public void showMessage(String message) {
        }
    }

    @Test
    public void aBugReportReachesTheSmtpServer() throws Exception {
        // At level 1 the error entry is kept, so the report can contain the ERR line checked
        // below.
        Logger.setLevel(1);
        Logger.getLogger(LogTest.class).error("disk full");
        Smtp smtp = new Smtp(null);
        Sender sender = new Sender(Messages.get(30));
        sender.execute();
        // Bounded wait: on timeout got is partial, and the assertions print it.
        smtp.join(5000);
        String mail = smtp.got.toString();
        assertTrue(mail, mail.startsWith("HELO 127.0.0.1\nRSET\nMAIL FROM:<reports@reports.example>\n"
                + "RCPT TO:<reports@reports.example>\nDATA\n"));
        // the date header, then the blank line that ends the headers
        assertTrue(mail, mail.matches("(?s).*\nSubject: bugreport\nDate: [^\n]+\n\n.*"));
        // Entries read "ERR (LogTest) message"; the index is above 0 because the log follows the
        // headers.
        assertTrue(mail, mail.indexOf("ERR (LogTest) disk full\n") > 0);
        assertTrue(mail, mail.endsWith("\n.\nQUIT\n"));
        assertEquals(Messages.get(213), sender.getTitle());
    }

    @Test
    public void neverStopsReportsAndARefusalFails() throws Exception {
        // No server runs here: the answer Messages.get(28) must make execute throw
        // ConnectionException with Messages.get(230).
        try {
            new Sender(Messages.get(28)).execute();
            fail("not cancelled");
        } catch (ConnectionException expected) {
            assertEquals(Messages.get(230), expected.getMessage());
        }
        assertEquals(new Integer(0), SettingsStore.getValue("_56"));

        // A server that answers RCPT TO with 550.
        Smtp smtp = new Smtp("RCPT");
        try {
            new Sender(Messages.get(30)).execute();
            fail("refused recipient accepted");
        } catch (ConnectionException expected) {
            assertEquals(Messages.get(169), expected.getMessage());
        }
        smtp.join(5000);
        // After the 550 the client must stop before DATA.
        assertTrue(smtp.got.toString().indexOf("DATA") < 0);
    }

    @Test
    public void theLogKeepsTheNewest200EntriesAndClears() throws Exception {
        // At level 5 the error below is dropped.
        Logger.setLevel(5);
        Logger.reset();
        Logger log = Logger.getLogger(LogTest.class);
        log.error("not kept when off");
        Logger.setLevel(2);
        // 250 entries against a limit of 200: entries 0 to 49 are dropped, leaving entries 50 to
        // 249.
        for (int i = 0; i < 250; i++) {
            log.info("entry " + i);
        }
        // Dropped at level 2, so entry 249 stays the last one.
        log.debug("below the level");
        // Entry messages are read after a snapshot; after reset a new snapshot is taken before
        // counting zero.
        Logger.snapshotEntries();
        String[] entries = Logger.getEntryMessages();
        assertEquals(200, entries.length);
        assertTrue(entries[0], entries[0].endsWith("INFO (LogTest) entry 50"));
        assertTrue(entries[199].endsWith("INFO (LogTest) entry 249"));
        Logger.reset();
        Logger.snapshotEntries();
        assertEquals(0, Logger.getEntryMessages().length);
    }

    @Test
    public void theLogsPageScrollsToItsLastLine() {
        // the page as MainMenu opens it: the log lines as its message, its items below
        MessagePage page = new MessagePage(app);
        // 40 lines are taller than the 220-pixel screen, so the text must scroll.
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            lines.append("12:00:00 INFO (LogTest) entry ").append(i).append('\n');
        }
        page.setMessage(lines.toString());
        page.addItem(new ToolItem("Back"));
        page.showNotify(176, 220);
        // The first key press must put the focus on the label's parent panel, as the next
        // assertion checks.
        page.keyPressed(-1);
        Panel text = page.getMessageLabel().getParent();
        assertSame(text, page.getFocused());
        // Capped at 100 presses, so a panel that keeps the focus cannot loop forever.
        for (int i = 0; i < 100 && page.getFocused() == text; i++) {
            page.keyPressed(-2);
        }
        // the text area is scrolled to its end and holds the whole text, down to its last line
        assertTrue(text.getScrollY() > 0);
        // The largest scroll offset: for example, a preferred height of 700 and a height of 200
        // give 500.
        assertEquals(text.getPreferredHeight() - text.getHeight(), text.getScrollY());
        // The label gets its full preferred height, so no line is cut off.
        assertEquals(page.getMessageLabel().getPreferredHeight(), page.getMessageLabel().getHeight());
    }
}
