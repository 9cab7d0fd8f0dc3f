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

    static ServerSocket server;
    static final Vector requests = new Vector();
    static final Hashtable pages = new Hashtable();

    @BeforeClass
    public static void startServer() throws Exception {
        HelpPageTest.headlessDevice();
        pages.put("/s42", "<?xml version=\"1.0\"?><html><head><title>Launch</title>"
                + "<style>p { color: #00f } .w { color: red }</style></head><body>"
                + "<p>Session &amp; files</p><p class=\"w\">Go <a href=\"next?x=1\">Next page</a></p>"
                + "<form action=\"/find\"><input type=\"text\" name=\"q\" value=\"a b\"/>"
                + "<input type=\"hidden\" name=\"s\" value=\"42\"/><input type=\"submit\" value=\"Find\"/></form>"
                + "<p id=\"s42\">Anchor</p></body></html>");
        pages.put("/next?x=1", "<html><body><p>Second</p></body></html>");
        pages.put("/find?q=a+b&s=42", "<html><body><p>Found</p></body></html>");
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
        t.setDaemon(true);
        t.start();
        System.setProperty("www.launch.example", "127.0.0.1:8081");
    }

    static void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        StringBuffer head = new StringBuffer();
        while (head.indexOf("\r\n\r\n") == -1) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            head.append((char) c);
        }
        String path = head.toString().split(" ")[1];
        requests.addElement(path);
        String page = (String) pages.get(path);
        byte[] body = (page == null ? "" : page).getBytes("UTF-8");
        OutputStream out = s.getOutputStream();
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
        for (int i = 0; i < 100 && !(a.status == Activity.STATUS_DISPLAYED && text(a).indexOf(word) != -1); i++) {
            Thread.sleep(50);
        }
        assertTrue(word + " in " + text(a), text(a).indexOf(word) != -1);
    }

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

    @Test
    public void launchPageLoadsAndLinkIsFollowed() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        BrowserWindow window = new BrowserWindow(app);
        // a help page that the jar does not hold is the launch page of that name
        HelpTask help = new HelpTask(app, window, "s42");
        help.execute();
        for (int i = 0; i < 100 && find(Device.getInstance().getCurrent(), Activity.class) == null; i++) {
            Thread.sleep(50);
        }
        BrowserWindow launchWindow = (BrowserWindow) Device.getInstance().getCurrent();
        Activity activity = (Activity) find(launchWindow, Activity.class);
        waitFor(activity, "Anchor");
        assertEquals("http://www.launch.example/s42", activity.getPage());
        assertEquals("/s42", requests.elementAt(0));
        assertTrue(text(activity), text(activity).startsWith("Session & files Go [Next page] [Find] Anchor"));

        // the rows of the page are placed one below the other
        StatusEvent second = activity.getComponentAt(1);
        for (int i = 0; i < 100 && second.getY() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(second.getY() >= activity.getComponentAt(0).getHeight() && second.getHeight() > 0);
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
        assertEquals(0x0000FF, first.getStyle().getFgColor());
        // the class rule of the paragraph wins over the tag rule, also for the link inside it
        HtmlLink link = (HtmlLink) find(activity, HtmlLink.class);
        assertEquals(0xFF0000, link.getStyle().getFgColor());

        KeyPanel submit = null;
        for (int i = 0; submit == null; i++) {
            StatusEvent c = (StatusEvent) find((Panel) activity.getComponentAt(i), KeyPanel.class);
            submit = c instanceof HtmlLink ? null : (KeyPanel) c;
        }
        submit.fireEvent(-1, -1);
        waitFor(activity, "Found");
        assertEquals("/find?q=a+b&s=42", requests.lastElement());
    }
}
