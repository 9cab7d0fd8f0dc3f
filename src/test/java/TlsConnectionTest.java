/*
 * Connects SecureConnection to local TLS servers and checks when its certificate check asks the
 * user. Each test starts from a fresh device through startApp. The Prompt stub stands in for the
 * user: it records every question and answers with a chosen label, so the number of questions
 * shows whether the connection asked. A certificate accepted in one connection is stored and
 * consulted by the next, and getCertificateNames exposes what was stored. The secure helper always
 * opens the connection first and then runs the handshake for the given host name.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * TLS 1.0 through SecureConnection against `openssl s_server -tls1 -www` on 127.0.0.1:4433 with a
 * CN=localhost certificate: the handshake, the certificate check against the host name and the
 * stored certificates (setting "_29"), and application data.
 */
public class TlsConnectionTest {

    /** Answers askChoice with the choice of the given label, and records the questions. */
    static class Prompt implements UserPrompt {
        /**
         * Holds each askChoice message in the order asked; the tests count them and match their
         * opening text.
         */
        final Vector questions = new Vector();
        String answer;

        Prompt(String answer) {
            this.answer = answer;
        }

        /**
         * Returns the choice equal to answer, or the last choice when none matches, so answer
         * takes effect only when it is one of the offered labels; def is ignored.
         */
        public String askChoice(String title, String message, String[] choices, int def) {
            questions.addElement(message);
            for (int i = 0; i < choices.length; i++) {
                if (choices[i].equals(answer)) {
                    return choices[i];
                }
            }
            return choices[choices.length - 1];
        }

        public String askInput(String title, String message, boolean def, String cancelMessage) {
            return null;
        }

        public void showBusy() {
        }

        public void checkCancelled() {
        }

        /**
         * The other methods have no effect; askInput always returns null and isConfirmed always
         * returns true.
         */
        public boolean isConfirmed() {
            return true;
        }

        public void setEnabledState(boolean enabled) {
        }

        public void showMessage(String message) {
        }

        public void setProgress(int progress) {
        }

        public void showDetail(String detail) {
        }
    }

    /**
     * Both labels come from Messages, so they compare equal to the choices the connection offers.
     */
    static final String OK = Messages.getInstance().get(30);
    static final String CANCEL = Messages.getInstance().get(27);

    /** A fresh device with the settings open and the network notice ("_60") answered. */
    static void startApp() throws Exception {
        AppStartTest.newDevice();
        assertTrue(AppStartTest.start(null, "").openSettings());
        SettingsStore.putBoolean("_60", false);
        // Clears the private static certificateStore by reflection so that certificates stored by
        // an earlier test can't carry over; the field is static, hence set(null, null).
        java.lang.reflect.Field store = SecureConnection.class.getDeclaredField("certificateStore");
        store.setAccessible(true);
        store.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with nothing accepted or stored.
        startApp();
    }

    private static SecureConnection secure(String host, Prompt prompt) throws Exception {
        return secure(host, 4433, prompt);
    }

    /**
     * The socket always goes to the same local address; host is only the name passed to secure,
     * which the certificate is checked against.
     */
    private static SecureConnection secure(String host, int port, Prompt prompt) throws Exception {
        SecureConnection c = new SecureConnection(new Bookmark(Bookmark.TYPE_WEBDAV, "127.0.0.1", port, "", ""));
        c.open("127.0.0.1", port, prompt);
        c.secure(prompt, host);
        return c;
    }

    static String get(SecureConnection c) throws IOException {
        // An HTTP/1.0 request without keep-alive makes the server close after its reply, so the
        // read loop ends at the end of the stream.
        c.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
        c.getOutputStream().flush();
        InputStream in = c.getInputStream();
        StringBuffer sb = new StringBuffer();
        byte[] buf = new byte[4096];
        int n;
        // ISO-8859-1 maps each byte to exactly one character, so decoding doesn't change the page
        // text.
        while ((n = in.read(buf)) > 0) {
            sb.append(new String(buf, 0, n, "ISO-8859-1"));
        }
        return sb.toString();
    }

    @Test
    public void handshakeAsksOnceStoresCertificateAndCarriesData() throws Exception {
        Prompt prompt = new Prompt(OK);
        SecureConnection c = secure("localhost", prompt);
        String page = get(c);
        c.close();
        assertTrue(page, page.startsWith("HTTP/1.0 200 ok"));
        // s_server -www lists the session: the suite this client chose
        assertTrue(page, page.indexOf("AES128-SHA") > 0);
        assertEquals(1, prompt.questions.size());
        assertTrue(((String) prompt.questions.elementAt(0)).startsWith(Messages.getInstance().get(170)));
        assertEquals("localhost", SecureConnection.getCertificateNames()[0]);

        // the stored certificate is known now
        prompt = new Prompt(CANCEL);
        // This prompt would cancel, so finishing without any question shows that the stored
        // certificate was recognised.
        c = secure("localhost", prompt);
        c.close();
        assertEquals(0, prompt.questions.size());
    }

    @Test(timeout = 20000)
    public void aRefusedConnectionFailsEveryTime() throws Exception {
        // nothing listens on port 1: the refusal may come before open waits for the connect
        for (int i = 0; i < 300; i++) {
            SecureConnection c = new SecureConnection(new Bookmark(Bookmark.TYPE_WEBDAV, "127.0.0.1", 1, "", ""));
            try {
                // Each of the 300 attempts must throw ConnectionException; a single return counts
                // as a failure.
                c.open("127.0.0.1", 1, new Prompt(OK));
                fail("connected to a closed port");
            } catch (ConnectionException expected) {
            }
        }
    }

    @Test
    public void wrongHostNameIsAskedAndRefused() throws Exception {
        // Answering CANCEL to the name mismatch makes secure throw, and nothing is stored.
        Prompt prompt = new Prompt(CANCEL);
        try {
            secure("127.0.0.1", prompt);
            fail("a certificate for another name was accepted");
        } catch (IOException expected) {
        }
        assertEquals(1, prompt.questions.size());
        assertTrue(((String) prompt.questions.elementAt(0)).startsWith("Certificate domain and target don't match"));
        assertEquals(0, SecureConnection.getCertificateNames().length);
    }

    @Test
    public void changedCertificateIsAskedAgain() throws Exception {
        // Loads the certificates first so that the store exists. The value put under "localhost"
        // differs from the server's certificate, so a question is expected even though that name
        // is stored.
        SecureConnection.loadCertificates();
        AddressBookFile store = SettingsStore.app.getCertificateStore();
        store.putValue("localhost", new byte[] { 48, 3, 2, 1, 1 });
        Prompt prompt = new Prompt(CANCEL);
        try {
            secure("localhost", prompt);
            fail("a changed certificate was accepted without asking");
        } catch (IOException expected) {
        }
        assertEquals(1, prompt.questions.size());
    }

    @Test
    public void verificationOffAsksNothing() throws Exception {
        // With "_29" set to 0 nothing is asked even for a name the certificate doesn't match,
        // which CANCEL would otherwise refuse.
        SettingsStore.putInteger("_29", new Integer(0));
        Prompt prompt = new Prompt(CANCEL);
        SecureConnection c = secure("127.0.0.1", prompt);
        c.close();
        assertEquals(0, prompt.questions.size());
    }

    /**
     * The DHE suites against s_server instances that offer only DHE-RSA-AES128-SHA (port 4434, the
     * RSA certificate) or DHE-DSS-AES128-SHA (port 4435, a CN=localhost DSA certificate): the
     * signed server parameters are checked and the agreed secret carries data.
     */
    @Test
    public void dheRsaAndDheDssSuitesCarryData() throws Exception {
        SettingsStore.putInteger("_29", new Integer(0));
        SecureConnection c = secure("localhost", 4434, new Prompt(CANCEL));
        String page = get(c);
        c.close();
        // Each server lists the suite it agreed on, so finding its name proves the key exchange
        // and the data path worked.
        assertTrue(page, page.indexOf("DHE-RSA-AES128-SHA") > 0);
        c = secure("localhost", 4435, new Prompt(CANCEL));
        page = get(c);
        c.close();
        assertTrue(page, page.indexOf("DHE-DSS-AES128-SHA") > 0);
    }
}
