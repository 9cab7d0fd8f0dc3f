/**
 * HTTP Digest authentication (RFC 2617): reads a challenge, then answers requests with it.
 */
public class DigestAuth {
    /**
     * Realm and nonce start empty, so answering before any challenge hashes empty values.
     */
    private String realm = "";
    private String nonce = "";
    private String opaque = null;
    private String qop = null;
    private String algorithm = null;
    /**
     * Requests answered with the current nonce; sent as eight hex digits in nc.
     */
    private int nonceCount = 0;

    /**
     * Reads realm, nonce, opaque, qop and algorithm from a WWW-Authenticate or
     * Proxy-Authenticate value.
     */
    public void parseChallenge(String challenge) {
        // The scheme word before the first space is dropped; with no space there are no parameters
        // and earlier values stay.
        int space = challenge.indexOf(' ');
        ObjectList params = new NameValueParser().parse(space < 0 ? "" : challenge.substring(space + 1), ',');
        for (int i = 0; i < params.size(); i++) {
            NameValuePair pair = (NameValuePair) params.get(i);
            String name = pair.getName().toLowerCase();
            if (name.equals("realm")) {
                realm = pair.getValue();
            } else if (name.equals("nonce")) {
                nonce = pair.getValue();
            } else if (name.equals("opaque")) {
                opaque = pair.getValue();
            } else if (name.equals("qop")) {
                // Of the offered protection kinds only "auth" is answered.
                qop = ("," + pair.getValue().toLowerCase() + ",").indexOf(",auth,") >= 0
                        || pair.getValue().trim().equalsIgnoreCase("auth") ? "auth" : null;
            } else if (name.equals("algorithm")) {
                algorithm = pair.getValue();
            }
        }
        // Each challenge restarts counting, so the first answer to a new nonce sends nc 00000001.
        nonceCount = 0;
    }

    /**
     * @return the Authorization header value for the request.
     */
    public String authorize(String user, String password, String method, String path, String query) {
        String uri = path;
        if (query != null && query.length() > 0) {
            // Exactly one "?" joins path and query: "/p" with "a=1" or "?a=1" both give "/p?a=1".
            uri = uri + (query.startsWith("?") ? query : "?" + query);
        }
        String ha1 = md5Hex(user + ":" + realm + ":" + password);
        String cnonce = null;
        String nc = null;
        // A client nonce is made only when qop or MD5-sess needs it: eight bytes, hex-encoded.
        if (qop != null || "MD5-sess".equalsIgnoreCase(algorithm)) {
            byte[] random = new byte[8];
            SettingsStore.app.getConfig().read(random);
            cnonce = new String(Hex.encode(random));
        }
        if ("MD5-sess".equalsIgnoreCase(algorithm)) {
            // For MD5-sess the first hash also binds the nonce and client nonce.
            ha1 = md5Hex(ha1 + ":" + nonce + ":" + cnonce);
        }
        String ha2 = md5Hex(method + ":" + uri);
        String response;
        if (qop != null) {
            // Pre-increment makes the first count 1; padding turns the 26th request's "1a" into
            // "0000001a".
            nc = Integer.toHexString(++nonceCount);
            while (nc.length() < 8) {
                nc = "0" + nc;
            }
            // With qop the response also covers the count, client nonce and qop.
            response = md5Hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
        } else {
            response = md5Hex(ha1 + ":" + nonce + ":" + ha2);
        }
        StringBuffer sb = new StringBuffer("Digest username=\"");
        sb.append(user).append("\", realm=\"").append(realm);
        sb.append("\", nonce=\"").append(nonce);
        sb.append("\", uri=\"").append(uri);
        sb.append("\", response=\"").append(response).append('"');
        if (opaque != null) {
            sb.append(", opaque=\"").append(opaque).append('"');
        }
        if (algorithm != null) {
            // The algorithm is written unquoted, exactly as the challenge gave it.
            sb.append(", algorithm=").append(algorithm);
        }
        if (qop != null) {
            sb.append(", qop=").append(qop).append(", nc=").append(nc);
            sb.append(", cnonce=\"").append(cnonce).append('"');
        }
        return sb.toString();
    }

    /**
     * Text is encoded as Latin-1, and the 16-byte digest becomes 32 hex characters.
     */
    private static String md5Hex(String text) {
        ByteBuffer md5 = new ByteBuffer(ByteBuffer.MD5);
        md5.update(ByteUtil.encodeLatin1(text));
        byte[] digest = new byte[16];
        md5.doFinal(digest, 0);
        return new String(Hex.encode(digest));
    }
}
