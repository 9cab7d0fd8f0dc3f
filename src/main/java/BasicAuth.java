/**
 * HTTP Basic authentication: "Basic " and the base64 form of "user:password".
 */
public class BasicAuth {
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public String authorize(String user, String password) {
        byte[] data;
        try {
            // ISO8859_1 turns each char below 256 into one byte; when the name is unsupported, the
            // platform default charset is used.
            data = (user + ":" + password).getBytes("ISO8859_1");
        } catch (java.io.UnsupportedEncodingException e) {
            data = (user + ":" + password).getBytes();
        }
        return "Basic " + encode(data);
    }

    static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        // Each group of three bytes becomes four characters; a last group of one or two bytes is
        // padded with '=', so "ab" (0x61 0x62) gives "YWI=".
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            sb.append(ALPHABET[b0 >> 2]);
            sb.append(ALPHABET[((b0 & 3) << 4) | (b1 >> 4)]);
            sb.append(i + 1 < data.length ? ALPHABET[((b1 & 15) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[b2 & 63] : '=');
        }
        return sb.toString();
    }
}
