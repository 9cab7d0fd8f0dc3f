import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The launch page as LaunchTask loads it: the code's launch host is pointed at a loopback HTTP
 * server that the test starts on 127.0.0.1:8081 (setting "www.launch.example"); the page is
 * parsed and laid out, and a link on it is followed.
 */
public class LaunchPageTest {

    /**
     * Closing this socket in stopServer makes accept throw, which ends the serving thread.
     */
    static ServerSocket server;
    /**
     * Paths are kept in the order they were served, and tests check the last one after a load;
     * Vector's methods are synchronized, so the server thread and the test thread can share it.
     */
    static final Vector requests = new Vector();
    /**
     * Keys are exact request paths, query included, for example "/find?q=a+b&s=42"; a path with no
     * entry gets a 404 with an empty body.
     */
    static final Hashtable pages = new Hashtable();

    @BeforeClass
    public static void startServer() throws Exception {
        HelpPageTest.headlessDevice();
        // The /s42 page carries a tag style and a class style, a relative link, a form with a
        // hidden field, and an element with the id s42.
        pages.put("/s42", "<?xml version=\"1.0\"?><html><head><title>Launch</title>"
                + "<style>p { color: #00f } .w { color: red }</style></head><body>"
                + "<p>Session &amp; files</p><p class=\"w\">Go <a href=\"next?x=1\">Next page</a></p>"
                + "<form action=\"/find\"><input type=\"text\" name=\"q\" value=\"a b\"/>"
                + "<input type=\"hidden\" name=\"s\" value=\"42\"/><input type=\"submit\" value=\"Find\"/></form>"
                + "<p id=\"s42\">Anchor</p></body></html>");
        StringBuffer paragraphs = new StringBuffer();
        // Twelve long paragraphs make the page taller than the screen, so the anchor "long" and
        // the last line below them are only reached by scrolling.
        for (int i = 1; i <= 12; i++) {
            paragraphs.append("<p>Paragraph ").append(i).append(" is long enough to wrap over several lines of the")
                    .append(" screen, and its last line shows only when it is measured at its own width.</p>");
        }
        pages.put("/long", "<html><body>" + paragraphs + "<p id=\"long\">Anchor below</p><p>Last line</p></body></html>");
        pages.put("/next?x=1", "<html><body><p>Second</p></body></html>");
        pages.put("/find?q=a+b&s=42", "<html><body><p>Found</p></body></html>");
        // Bound to loopback only, with a backlog of 10; connections are served one at a time on a
        // single thread.
        server = new ServerSocket(8081, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        serve(server.accept());
                    }
                } catch (Exception closed) {
                }
            }
        };
        // As a daemon thread, the loop does not keep the JVM alive if stopServer is never called.
        t.setDaemon(true);
        t.start();
        System.setProperty("www.launch.example", "127.0.0.1:8081");
    }

    static void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        StringBuffer head = new StringBuffer();
        // The header is read one byte at a time until the blank line; at end of stream it stops
        // with what it has, and any request body is not read.
        while (head.indexOf("\r\n\r\n") == -1) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            head.append((char) c);
        }
        // The path is the second token of the request line, for example "GET /next?x=1 HTTP/1.0"
        // gives "/next?x=1".
        String path = head.toString().split(" ")[1];
        // Paths starting with "/slow" are held for 500 ms before they are recorded and answered,
        // which keeps a style sheet pending during layout.
        if (path.startsWith("/slow")) {
            Thread.sleep(500);
        }
        // The path is recorded before the reply is written, so it is already in requests when the
        // client reads the page.
        requests.addElement(path);
        String page = (String) pages.get(path);
        byte[] body = (page == null ? "" : page).getBytes("UTF-8");
        OutputStream out = s.getOutputStream();
        // Each reply states its Content-Length, and the socket is closed after the body is
        // written.
        out.write(((page == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
                + "\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
        out.write(body);
        out.close();
        s.close();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** Waits until the activity shows a page whose text contains the word. */
    static void waitFor(Activity a, String word) throws Exception {
        // Polls up to 100 times, 50 ms apart, for the displayed status and the word; after a
        // timeout the assert fails and shows the text found so far.
        for (int i = 0; i < 100 && !(a.status == Activity.STATUS_DISPLAYED && text(a).indexOf(word) != -1); i++) {
            Thread.sleep(50);
        }
        assertTrue(word + " in " + text(a), text(a).indexOf(word) != -1);
    }

    /**
     * A KeyPanel is checked before Panel, so it adds only its bracketed label; every text run is
     * followed by a space.
     */
    static String text(StatusEvent c) {
        StringBuffer sb = new StringBuffer();
        if (c instanceof TextRun) {
            sb.append(((TextRun) c).getText()).append(' ');
        } else if (c instanceof KeyPanel) {
            sb.append('[').append(((KeyPanel) c).getLabel()).append("] ");
        } else if (c instanceof Panel) {
            for (int i = 0; i < ((Panel) c).getComponentCount(); i++) {
                sb.append(text(((Panel) c).getComponentAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first and in order, with the component itself tested before its children; the first
     * match wins.
     */
    static Object find(StatusEvent c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof Panel) {
            for (int i = 0; i < ((Panel) c).getComponentCount(); i++) {
                Object found = find(((Panel) c).getComponentAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The help task's launch page (of a page the jar does not hold), once it shows the word. */
    static Activity launch(HelpTask help, String word) throws Exception {
        // The screen shown before execute is kept, so the wait below can tell when the launch
        // window has replaced it.
        Screen before = Device.getInstance().getCurrent();
        help.execute();
        for (int i = 0; i < 100 && (Device.getInstance().getCurrent() == before
                || find(Device.getInstance().getCurrent(), Activity.class) == null); i++) {
            Thread.sleep(50);
        }
        Activity activity = (Activity) find(Device.getInstance().getCurrent(), Activity.class);
        waitFor(activity, word);
        // Waits until the last row has a non-zero y, so that the checks on positions see rows
        // already placed below one another.
        for (int i = 0; i < 100 && activity.getComponentAt(activity.getComponentCount() - 1).getY() == 0; i++) {
            Thread.sleep(50);
        }
        return activity;
    }

    /** The first text run of the view that holds the word. */
    static TextRun run(StatusEvent c, String word) {
        if (c instanceof TextRun && ((TextRun) c).getText().indexOf(word) != -1) {
            return (TextRun) c;
        }
        for (int i = 0; c instanceof Panel && i < ((Panel) c).getComponentCount(); i++) {
            TextRun found = run(((Panel) c).getComponentAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aParagraphIsAsTallAsAllOfItsWrappedLines() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        TextRun para = run(launch(new HelpTask(app, new BrowserWindow(app), "long"), "Last line"), "Paragraph 1");
        EventData s = para.getStyle();
        // The wrap width is the run's width minus paddings 1 and 3, and the expected height adds
        // paddings 0 and 2 to one font height per line.
        int lines = TextPanel.wrap(para.getText(), s.getFont(), para.getWidth() - s.getPadding(1) - s.getPadding(3), true).length;
        assertTrue(lines > 1);
        assertEquals(lines * s.getFont().getHeight() + s.getPadding(0) + s.getPadding(2), para.getHeight());
        assertTrue(para.getParent().getHeight() >= para.getHeight());
    }

    @Test
    public void thePageScrollsToItsAnchorAndByKeysToItsEnd() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        Activity activity = launch(new HelpTask(app, new BrowserWindow(app), "long"), "Last line");
        TextRun anchor = run(activity, "Anchor below");
        // the load scrolls to the anchor after the page is laid out
        for (int i = 0; i < 100 && activity.getScrollY() == 0; i++) {
            Thread.sleep(50);
        }
        // top is the absolute y of the first visible pixel; the anchor must fit between top and
        // top plus the page's height.
        int top = activity.getAbsoluteY() + activity.getScrollY();
        assertTrue(activity.getScrollY() > 0);
        assertTrue(anchor.getAbsoluteY() >= top && anchor.getAbsoluteY() + anchor.getHeight() <= top + activity.getHeight());
        // the page has the focus: Down scrolls it on to its last line
        for (int i = 0; i < 20; i++) {
            activity.getScreen().keyPressed(-2);
        }
        assertEquals(activity.getPreferredHeight() - activity.getHeight(), activity.getScrollY());
    }

    @Test
    public void launchPageLoadsAndLinkIsFollowed() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        BrowserWindow window = new BrowserWindow(app);
        // a help page that the jar does not hold is the launch page of that name
        HelpTask help = new HelpTask(app, window, "s42");
        Activity activity = launch(help, "Anchor");
        BrowserWindow launchWindow = (BrowserWindow) activity.getScreen();
        // The URL is made of the launch host name and the name of the help page.
        assertEquals("http://www.launch.example/s42", activity.getPage());
        assertEquals("/s42", requests.lastElement());
        // The &amp; entity shows as "&", and the link and the submit button show as bracketed
        // labels between the texts.
        assertTrue(text(activity), text(activity).startsWith("Session & files Go [Next page] [Find] Anchor"));

        // the rows of the page are placed one below the other
        StatusEvent second = activity.getComponentAt(1);
        for (int i = 0; i < 100 && second.getY() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(second.getY() >= activity.getComponentAt(0).getHeight() && second.getHeight() > 0);
        // The first HtmlLink is "Next page"; its relative href is resolved against /s42 to the
        // next?x=1 URL asserted below.
        HtmlLink link = (HtmlLink) find(activity, HtmlLink.class);
        link.fireEvent(-1, -1);
        waitFor(activity, "Second");
        assertEquals("http://www.launch.example/next?x=1", activity.getPage());

        // the close command of the window goes back to the help task's window
        launchWindow.dispatchItem(HelpTask.getAction(help));
        for (int i = 0; i < 100 && Device.getInstance().getCurrent() != window; i++) {
            Thread.sleep(50);
        }
        assertSame(window, Device.getInstance().getCurrent());
    }

    @Test
    public void styleColoursAndFormSubmit() throws Exception {
        Activity activity = new Activity(new ResourceStreamProvider(null));
        activity.setPage("http://www.launch.example/s42");
        waitFor(activity, "Anchor");
        TextRun first = (TextRun) find(activity, TextRun.class);
        // The first run is "Session & files", coloured by the tag rule #00f, which is 0x0000FF.
        assertEquals(0x0000FF, first.getStyle().getFgColor());
        // the class rule of the paragraph wins over the tag rule, also for the link inside it
        HtmlLink link = (HtmlLink) find(activity, HtmlLink.class);
        // The class "w" rule makes the paragraph red, 0xFF0000, and the link inside it takes that
        // colour too.
        assertEquals(0xFF0000, link.getStyle().getFgColor());

        // Rows are searched in order; a row whose first KeyPanel is the HtmlLink is passed over,
        // so the search stops at the form's submit button.
        KeyPanel submit = null;
        for (int i = 0; submit == null; i++) {
            StatusEvent c = (StatusEvent) find((Panel) activity.getComponentAt(i), KeyPanel.class);
            submit = c instanceof HtmlLink ? null : (KeyPanel) c;
        }
        // Submitting sends the text field and the hidden field as a query on the form's action,
        // with the space in "a b" encoded as "+".
        submit.fireEvent(-1, -1);
        waitFor(activity, "Found");
        assertEquals("/find?q=a+b&s=42", requests.lastElement());
    }

    @Test
    public void anImmediateRedirectShowsOnlyTheTargetPage() throws Exception {
        // the style sheet is served late, so the redirect starts while the page is still laid out
        pages.put("/slow.css", "");
        // The refresh has a delay of 0 and points to next?x=1, while the style sheet link in the
        // body waits on the 500 ms "/slow" delay.
        pages.put("/r", "<html><head><meta http-equiv=\"refresh\" content=\"0; url=next?x=1\"/></head><body>"
                + "<p>Old</p><link rel=\"stylesheet\" href=\"/slow.css\"/><p>Old end</p></body></html>");
        Activity activity = new Activity(new ResourceStreamProvider(null));
        activity.setPage("http://www.launch.example/r");
        waitFor(activity, "Second");
        // The extra second outlasts the style sheet delay, so any late layout of the old page
        // would show up in the exact text compared below.
        Thread.sleep(1000);
        assertEquals("Second ", text(activity));
    }

    @Test
    public void aPageGoesOnPastAYWithDiaeresis() throws Exception {
        // The page is served as UTF-8, so the y with diaeresis arrives as two bytes, and the
        // paragraph after it must still be shown.
        pages.put("/yuml", "<html><body><p>Ta\u00ff first</p><p>After</p></body></html>");
        Activity activity = new Activity(new ResourceStreamProvider(null));
        activity.setPage("http://www.launch.example/yuml");
        waitFor(activity, "After");
        assertTrue(text(activity), text(activity).startsWith("Ta\u00ff first After"));
    }

    /**
     * The timeout covers the whole loop, so a parse that never ends on a cut page fails the test
     * instead of blocking it.
     */
    @Test(timeout = 30000)
    public void aPageCutShortInsideATagIsShown() throws Exception {
        // Each page ends inside a closing tag, a tag name, an attribute name or a script, after a
        // complete paragraph that must still be displayed.
        String[] cuts = { "</", "<im", "<p clas", "<script>var x;" };
        for (int i = 0; i < cuts.length; i++) {
            pages.put("/cut" + i, "<html><body><p>Cut short</p>" + cuts[i]);
            Activity activity = new Activity(new ResourceStreamProvider(null));
            activity.setPage("http://www.launch.example/cut" + i);
            waitFor(activity, "Cut short");
        }
    }
}
