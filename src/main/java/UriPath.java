/**
 * A URI built from its parts; toString gives the escaped form. Only the parts that are not null
 * are written: "scheme:", "//authority", the path, "#fragment".
 */
public class UriPath {

    private final String scheme;

    private final String authority;

    private final String path;

    private final String fragment;

    public UriPath(String scheme, String authority, String path, String fragment) {
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
        this.fragment = fragment;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.scheme != null) {
            sb.append(this.scheme).append(':');
        }
        if (this.authority != null) {
            // In the authority, @ and : stay literal, while a / is escaped.
            sb.append("//").append(escape(this.authority, "@:"));
        }
        if (this.path != null) {
            // A path keeps /, @ and : literal. A ? or # in it is escaped, so neither can start a
            // query or a fragment.
            sb.append(escape(this.path, "/@:"));
        }
        if (this.fragment != null) {
            sb.append('#').append(escape(this.fragment, "/?"));
        }
        return sb.toString();
    }

    /**
     * Percent-escapes every UTF-8 byte that is not an unreserved character or one of the allowed
     * ones.
     */
    private static String escape(String s, String allowed) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0-255, so the byte 0xC3 becomes %C3 and never a negative index.
            int b = bytes[i] & 0xff;
            char c = (char) b;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || "-_.!~*'()".indexOf(c) >= 0 || (b < 0x80 && allowed.indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(b >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 0xf));
            }
        }
        return sb.toString();
    }
}
