/**
 * HTTP Digest authentication (RFC 2617): reads a challenge, then answers requests with it.
 */
public class DigestAuth {

    /**
     * Reads realm, nonce, opaque, qop and algorithm from a WWW-Authenticate or
     * Proxy-Authenticate value.
     */
    public void parseChallenge(String challenge) {
        throw new RuntimeException("GAP: DigestAuth.parseChallenge");
    }

    /**
     * @return the Authorization header value for the request.
     */
    public String authorize(String user, String password, String method, String path, String query) {
        throw new RuntimeException("GAP: DigestAuth.authorize");
    }
}
