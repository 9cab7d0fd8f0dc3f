/*
 * Checks HTTP authentication, body decoding, TLS through three kinds of proxy and the rules for
 * server chains, with every connection built from bookmarks by SettingsStore.app.createFactory. A
 * target bookmark comes from webdav and is never saved, while proxy saves its bookmark so that a
 * target can name it in KEY_PROXY. The get helper repeats a request once after a 401 and uses body
 * to drain the refused reply first. setUp runs TlsConnectionTest.startApp before every test, and
 * the tests read SettingsStore.app only after that.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * HTTP requests and proxy hops as MainApp.createFactory builds them from bookmarks: the test HTTP
 * server on 127.0.0.1:8080 (src/test/resources/http-test-server.py), a SOCKS 5 proxy on 1080, a
 * SOCKS 4a proxy on 1081, an HTTP CONNECT proxy on 3128 and the TLS 1.0 peer on 4433.
 */
public class HttpProxyTest {

    @Before
    public void setUp() throws Exception {
        TlsConnectionTest.startApp();
    }

    /**
     * Builds an unsaved WebDAV target on localhost, named "web", with the given credentials; an
     * empty user and password stand for no login.
     */
    private static Bookmark webdav(int port, String user, String password) {
        Bookmark b = new Bookmark(Bookmark.TYPE_WEBDAV, "localhost", port, user, password);
        b.setProperty(Bookmark.KEY_NAME, "web");
        return b;
    }

    /**
     * Saves the proxy under the name "proxy" plus its port, for example "proxy1080", so that
     * createFactory can find it by the name a target holds in KEY_PROXY.
     */
    private static Bookmark proxy(Byte type, int port) {
        Bookmark b = new Bookmark(type, "127.0.0.1", port, "", "");
        b.setProperty(Bookmark.KEY_NAME, "proxy" + port);
        Bookmark.save(b);
        return b;
    }

    /**
     * Reads to the end of the stream and turns each byte into one char, so only single-byte text
     * comes back unchanged.
     */
    private static String body(HttpResponse response) throws Exception {
        InputStream in = response.getInputStream();
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** A request repeated once after a 401, as the auth scheme is then set. */
    private static HttpResponse get(HttpConnection http, String path, UserPrompt prompt) throws Exception {
        // The first request may be answered with 401, because the connection has no auth scheme
        // until it sees the challenge.
        HttpResponse response = http.executeMethod(http.createRequest("GET", path), prompt);
        if (response.getStatusCode() == 401) {
            // The refused reply is read to its end before the request is sent again on the same
            // HttpConnection.
            body(response);
            response = http.executeMethod(http.createRequest("GET", path), prompt);
        }
        return response;
    }

    @Test
    public void digestAuthenticationAnswersTheChallenge() throws Exception {
        // The server on 8080 answers "/digest" only to a correct digest login for this user and
        // password.
        Bookmark b = webdav(8080, "httpuser", "httppw");
        HttpConnection http = new HttpConnection("localhost", 8080, SettingsStore.app.createFactory(b));
        TlsConnectionTest.Prompt prompt = new TlsConnectionTest.Prompt(TlsConnectionTest.OK);
        HttpResponse response = get(http, "/digest", prompt);
        assertEquals(200, response.getStatusCode());
        assertEquals("digest ok", body(response));
        // the scheme stays: the next request is answered at once, on the same connection
        response = http.executeMethod(http.createRequest("GET", "/digest"), prompt);
        assertEquals(200, response.getStatusCode());
        http.close();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Bookmark b = webdav(8080, "httpuser", "wrong");
        HttpConnection http = new HttpConnection("localhost", 8080, SettingsStore.app.createFactory(b));
        // With a wrong password the repeated request is refused too, and get returns that second
        // 401 unchanged.
        assertEquals(401, get(http, "/basic", new TlsConnectionTest.Prompt(TlsConnectionTest.OK)).getStatusCode());
        http.close();
    }

    @Test
    public void chunkedGzipBodyIsDecoded() throws Exception {
        Bookmark b = webdav(8080, "", "");
        HttpConnection http = new HttpConnection("localhost", 8080, SettingsStore.app.createFactory(b));
        HttpResponse response = get(http, "/gzip", new TlsConnectionTest.Prompt(TlsConnectionTest.OK));
        String text = body(response);
        // The body is 50 copies of the 43-letter sentence plus a newline, so 50 * 44 = 2200 chars
        // once the chunks are joined and unzipped.
        assertEquals(50 * 44, text.length());
        assertTrue(text.startsWith("the quick brown fox jumps over the lazy dog\n"));
        http.close();
    }

    /** A TLS session to the 4433 peer through the proxy of the given type and port. */
    static void tlsThrough(Byte type, int port) throws Exception {
        // The target is the TLS peer on 4433; its KEY_PROXY names the saved proxy, so
        // createFactory builds a two-hop chain.
        Bookmark target = webdav(4433, "", "");
        target.setProperty(Bookmark.KEY_PROXY, proxy(type, port).getProperty(Bookmark.KEY_NAME));
        ConnectionFactory factory = SettingsStore.app.createFactory(target);
        TlsConnectionTest.Prompt prompt = new TlsConnectionTest.Prompt(TlsConnectionTest.OK);
        // The path through the proxy is opened first; the TLS handshake then runs over it, checked
        // against the name "localhost".
        SecureConnection c = factory.connect(prompt);
        c.secure(prompt, "localhost");
        assertTrue(TlsConnectionTest.get(c).startsWith("HTTP/1.0 200 ok"));
        factory.shutdown();
    }

    @Test
    public void socks5HopCarriesTls() throws Exception {
        tlsThrough(Bookmark.PROXY_SOCKS5, 1080);
    }

    /** SOCKS 4a sends the host name for the proxy to resolve (OpenSSH's dynamic forward on 1081). */
    @Test
    public void socks4aHopSendsTheHostName() throws Exception {
        tlsThrough(Bookmark.PROXY_SOCKS4A, 1081);
    }

    @Test
    public void httpsProxyTunnelsToTheTarget() throws Exception {
        tlsThrough(Bookmark.PROXY_HTTPS, 3128);
    }

    @Test
    public void chainRules() throws Exception {
        Bookmark sftp = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "", "");
        Bookmark http = new Bookmark(Bookmark.PROXY_HTTP, "127.0.0.1", 3128, "", "");
        Bookmark socks = new Bookmark(Bookmark.PROXY_SOCKS5, "127.0.0.1", 1080, "", "");
        // These two chains are accepted: SOCKS 5 in front of SFTP, and a plain HTTP proxy in front
        // of plain WebDAV.
        new ServerChain(new Bookmark[] { socks, sftp }).validate();
        new ServerChain(new Bookmark[] { http, webdav(8080, "", "") }).validate();
        // Refused: an empty chain, two SFTP servers, a proxy with no target, SFTP behind an HTTP
        // proxy, and two HTTP proxies in front of WebDAV.
        Bookmark[][] refused = {
            {},
            { sftp, sftp },
            { socks },
            { http, sftp },
            { http, http, webdav(8080, "", "") },
        };
        // Only ConnectionException is caught, so an accepted chain ends the test through fail,
        // with the index of that chain.
        for (int i = 0; i < refused.length; i++) {
            try {
                new ServerChain(refused[i]).validate();
                fail("chain " + i + " accepted");
            } catch (ConnectionException expected) {
            }
        }
        // the chain MainApp.createFactory builds from a bookmark's proxy is checked there
        Bookmark target = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "", "");
        target.setProperty(Bookmark.KEY_PROXY, proxy(Bookmark.PROXY_HTTP, 3128).getProperty(Bookmark.KEY_NAME));
        try {
            // createFactory rejects the chain it builds from the saved proxy, before any
            // connection is made.
            SettingsStore.app.createFactory(target);
            fail("SFTP behind a pure HTTP proxy accepted");
        } catch (ConnectionException expected) {
        }
        Bookmark secureWebdav = webdav(8080, "", "");
        // The same WebDAV target with KEY_SECURE set to "1" is refused behind the HTTP proxy,
        // although its plain form was accepted above.
        secureWebdav.setProperty(Bookmark.KEY_SECURE, "1");
        try {
            new ServerChain(new Bookmark[] { http, secureWebdav }).validate();
            fail("TLS behind a pure HTTP proxy accepted");
        } catch (ConnectionException expected) {
        }
    }

    /** Two proxies that name each other: the connection is refused, not a stack overflow. */
    @Test
    public void aProxyLoopIsRefused() throws Exception {
        // loopA and loopB are both saved and each names the other as its proxy, so following the
        // proxies from the target never reaches an end.
        Bookmark a = new Bookmark(Bookmark.PROXY_SOCKS5, "127.0.0.1", 1080, "", "");
        a.setProperty(Bookmark.KEY_NAME, "loopA");
        a.setProperty(Bookmark.KEY_PROXY, "loopB");
        Bookmark.save(a);
        Bookmark b = new Bookmark(Bookmark.PROXY_SOCKS5, "127.0.0.1", 1081, "", "");
        b.setProperty(Bookmark.KEY_NAME, "loopB");
        b.setProperty(Bookmark.KEY_PROXY, "loopA");
        Bookmark.save(b);
        Bookmark target = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "", "");
        target.setProperty(Bookmark.KEY_PROXY, "loopA");
        try {
            SettingsStore.app.createFactory(target);
            fail("a proxy loop accepted");
        } catch (ConnectionException expected) {
        }
    }
}
