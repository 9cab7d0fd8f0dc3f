/*
 * Turns a byte stream into a series of XML events, one per call to next(). setInput must come
 * first: it reads the whole stream into one string, picks the character set and resets the cursor.
 * next() then scans that string from pos, skipping markup it does not report, and hands start tags
 * to readStartTag, which fills the two parallel attribute vectors. The accessors read the fields
 * set by the last next() and check eventType, so they do not return a name or text left over from
 * an earlier event. Text and attribute values pass through decode for entities, and errors in
 * strict mode carry a line and column worked out by error().
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A small XML pull parser in the XmlPull style, lenient enough for help pages and simple HTML:
 * next() returns START_TAG (2), END_TAG (3), TEXT (4) or END_DOCUMENT (1). Comments, processing
 * instructions and declarations are skipped; CDATA is text; an empty element gives a start and an
 * end tag. Attribute values may be unquoted or missing, and unknown entities stay as written.
 */
public class PullParser {

    public static final int START_DOCUMENT = 0;
    public static final int END_DOCUMENT = 1;
    public static final int START_TAG = 2;
    public static final int END_TAG = 3;
    public static final int TEXT = 4;

    /**
     * Only these two feature names are recognised: setFeature ignores any other name and
     * getFeature reports false for it. Both features start off.
     */
    public static final String FEATURE_RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";
    public static final String FEATURE_PROCESS_NAMESPACES = "http://xmlpull.org/v1/doc/features.html#process-namespaces";

    private String src = "";
    /**
     * Index of the next unread char in src; each scanning step moves it forward.
     */
    private int pos;
    private int eventType = START_DOCUMENT;
    private String name;
    private String text;
    private final Vector attrNames = new Vector();
    private final Vector attrValues = new Vector();
    /**
     * Set when a start tag closes with "/>", so the next call to next() reports the matching
     * END_TAG before reading on; name still holds the start tag's name for that event.
     */
    private boolean pendingEnd;
    private boolean relaxed;
    private boolean namespaces;

    public void setFeature(String feature, boolean value) {
        if (FEATURE_RELAXED.equals(feature)) {
            relaxed = value;
        } else if (FEATURE_PROCESS_NAMESPACES.equals(feature)) {
            namespaces = value;
        }
    }

    public boolean getFeature(String feature) {
        if (FEATURE_RELAXED.equals(feature)) {
            return relaxed;
        }
        if (FEATURE_PROCESS_NAMESPACES.equals(feature)) {
            return namespaces;
        }
        return false;
    }

    /**
     * Reads the whole stream. Without an encoding, the one named in the XML declaration is used,
     * else UTF-8.
     */
    public void setInput(InputStream in, String encoding) throws IOException {
        // The stream is read to its end in 1024-byte chunks, so the whole input is held in memory
        // as one string afterwards; the stream is not closed here.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        byte[] bytes = buffer.toByteArray();
        if (encoding == null) {
            encoding = declaredEncoding(bytes);
        }
        try {
            src = new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            src = new String(bytes, "UTF-8");
        }
        // A byte order mark is not content.
        if (src.length() > 0 && src.charAt(0) == '\uFEFF') {
            src = src.substring(1);
        }
        // Resetting all cursor state lets one parser be reused for a new input.
        pos = 0;
        eventType = START_DOCUMENT;
        name = null;
        text = null;
        pendingEnd = false;
        attrNames.removeAllElements();
        attrValues.removeAllElements();
    }

    /**
     * Looks only at the first 200 bytes, read one byte per char, and only when they begin with
     * "<?xml". For example, <?xml version="1.0" encoding='ISO-8859-1'?> gives ISO-8859-1: spaces
     * and '=' are skipped, then the text up to the matching quote is taken. An "encoding" found
     * after "?>" is ignored.
     */
    private static String declaredEncoding(byte[] bytes) {
        int len = Math.min(bytes.length, 200);
        StringBuffer head = new StringBuffer();
        for (int i = 0; i < len; i++) {
            head.append((char) (bytes[i] & 0xFF));
        }
        String s = head.toString();
        if (s.startsWith("<?xml")) {
            int end = s.indexOf("?>");
            int at = s.indexOf("encoding");
            if (at != -1 && (end == -1 || at < end)) {
                int q = at + "encoding".length();
                while (q < s.length() && (s.charAt(q) == ' ' || s.charAt(q) == '=')) {
                    q++;
                }
                if (q < s.length() && (s.charAt(q) == '"' || s.charAt(q) == '\'')) {
                    char quote = s.charAt(q);
                    int close = s.indexOf(quote, q + 1);
                    if (close != -1) {
                        return s.substring(q + 1, close);
                    }
                }
            }
        }
        return "UTF-8";
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * The tag name at START_TAG and END_TAG, else null.
     */
    public String getName() {
        return (eventType == START_TAG || eventType == END_TAG) ? name : null;
    }

    /**
     * The text at TEXT, else null.
     */
    public String getText() {
        return eventType == TEXT ? text : null;
    }

    /**
     * The chars of the text event; holder[0] gets the start (0) and holder[1] the length.
     */
    public char[] getTextCharacters(int[] holder) {
        // Outside a text event both holder slots are set to -1 and the result is null; holder
        // needs room for two ints.
        if (eventType != TEXT || text == null) {
            holder[0] = -1;
            holder[1] = -1;
            return null;
        }
        holder[0] = 0;
        holder[1] = text.length();
        return text.toCharArray();
    }

    public int getAttributeCount() {
        // Returns -1 outside START_TAG. The index getters below do not check the event, but next()
        // empties both vectors before each event, so after an END_TAG they hold nothing.
        return eventType == START_TAG ? attrNames.size() : -1;
    }

    public String getAttributeName(int index) {
        return (String) attrNames.elementAt(index);
    }

    public String getAttributeValue(int index) {
        return (String) attrValues.elementAt(index);
    }

    /**
     * The namespace is ignored and the first attribute with that name wins, so a repeated
     * attribute yields its first value.
     */
    public String getAttributeValue(String namespace, String attrName) {
        for (int i = 0; i < attrNames.size(); i++) {
            if (attrNames.elementAt(i).equals(attrName)) {
                return (String) attrValues.elementAt(i);
            }
        }
        return null;
    }

    public int next() throws ParseException {
        // Once the end is reached, further calls keep returning END_DOCUMENT.
        if (eventType == END_DOCUMENT) {
            return END_DOCUMENT;
        }
        if (pendingEnd) {
            // The end of an empty element such as <br/>.
            pendingEnd = false;
            attrNames.removeAllElements();
            attrValues.removeAllElements();
            eventType = END_TAG;
            return eventType;
        }
        // Attributes belong only to the start tag just read, so they are cleared before each scan.
        attrNames.removeAllElements();
        attrValues.removeAllElements();
        // The loop repeats only after skipping a comment, processing instruction or declaration;
        // every other branch returns an event.
        while (true) {
            if (pos >= src.length()) {
                name = null;
                text = null;
                eventType = END_DOCUMENT;
                return eventType;
            }
            char c = src.charAt(pos);
            if (c != '<') {
                // Text runs up to the next '<' or the end of input. It is never empty here because
                // c is not '<', and whitespace between tags is reported as text too.
                int end = src.indexOf('<', pos);
                if (end == -1) {
                    end = src.length();
                }
                text = decode(src.substring(pos, end));
                pos = end;
                eventType = TEXT;
                return eventType;
            }
            if (src.startsWith("<!--", pos)) {
                int end = src.indexOf("-->", pos + 4);
                // An unclosed comment swallows the rest of the input.
                pos = end == -1 ? src.length() : end + 3;
                continue;
            }
            if (src.startsWith("<![CDATA[", pos)) {
                int end = src.indexOf("]]>", pos + 9);
                if (end == -1) {
                    end = src.length();
                }
                // CDATA content is taken as it stands, without entity decoding; an unclosed
                // section runs to the end of input.
                text = src.substring(pos + 9, end);
                pos = Math.min(src.length(), end + 3);
                eventType = TEXT;
                return eventType;
            }
            // This check must follow the comment and CDATA checks, since both of those also start
            // with "<!".
            if (src.startsWith("<?", pos) || src.startsWith("<!", pos)) {
                int end = src.indexOf('>', pos);
                pos = end == -1 ? src.length() : end + 1;
                continue;
            }
            if (src.startsWith("</", pos)) {
                int end = src.indexOf('>', pos);
                if (end == -1) {
                    end = src.length();
                }
                // Everything between "</" and '>' is the name, trimmed, so "</p >" gives "p";
                // attributes in an end tag would become part of the name.
                name = stripPrefix(src.substring(pos + 2, end).trim());
                pos = Math.min(src.length(), end + 1);
                eventType = END_TAG;
                return eventType;
            }
            // A lone '<' followed by a space still lands here: strict mode rejects the empty name,
            // while relaxed mode returns a START_TAG with an empty name.
            readStartTag();
            eventType = START_TAG;
            return eventType;
        }
    }

    private void readStartTag() throws ParseException {
        // Skips the '<'; the name then runs to whitespace, '>' or '/'.
        pos++;
        int start = pos;
        while (pos < src.length() && !isSpace(src.charAt(pos)) && src.charAt(pos) != '>'
                && src.charAt(pos) != '/') {
            pos++;
        }
        name = stripPrefix(src.substring(start, pos));
        if (name.length() == 0 && !relaxed) {
            throw error("tag name expected");
        }
        while (true) {
            skipSpace();
            // In relaxed mode a tag cut off by the end of input still counts as a start tag, with
            // the attributes read so far.
            if (pos >= src.length()) {
                if (!relaxed) {
                    throw error("unexpected end of document in tag " + name);
                }
                return;
            }
            char c = src.charAt(pos);
            if (c == '>') {
                pos++;
                return;
            }
            if (c == '/') {
                pos++;
                skipSpace();
                if (pos < src.length() && src.charAt(pos) == '>') {
                    pos++;
                }
                // "<br/>" and "<br />" both end here; a '/' not followed by '>' is also taken as
                // the end of the tag.
                pendingEnd = true;
                return;
            }
            int nameStart = pos;
            while (pos < src.length() && !isSpace(src.charAt(pos)) && src.charAt(pos) != '='
                    && src.charAt(pos) != '>' && src.charAt(pos) != '/') {
                pos++;
            }
            String attr = src.substring(nameStart, pos);
            skipSpace();
            String value;
            if (pos < src.length() && src.charAt(pos) == '=') {
                pos++;
                skipSpace();
                if (pos < src.length() && (src.charAt(pos) == '"' || src.charAt(pos) == '\'')) {
                    char quote = src.charAt(pos);
                    int end = src.indexOf(quote, pos + 1);
                    if (end == -1) {
                        end = src.length();
                    }
                    value = src.substring(pos + 1, end);
                    pos = Math.min(src.length(), end + 1);
                } else {
                    if (!relaxed) {
                        throw error("quoted attribute value expected for " + attr);
                    }
                    // In relaxed mode an unquoted value runs to whitespace or '>', so a '/' stays
                    // in it: "<a href=x/>" gives href "x/" and no pending end tag.
                    int valueStart = pos;
                    while (pos < src.length() && !isSpace(src.charAt(pos)) && src.charAt(pos) != '>') {
                        pos++;
                    }
                    value = src.substring(valueStart, pos);
                }
            } else {
                if (!relaxed) {
                    throw error("attribute value expected for " + attr);
                }
                // A bare attribute such as "checked" takes its own name as its value, as in HTML.
                value = attr;
            }
            if (attr.length() > 0) {
                attrNames.addElement(attr);
                attrValues.addElement(decode(value));
            } else {
                // A stray char that cannot start a name is skipped.
                pos++;
            }
        }
    }

    /**
     * Strips prefixes only with namespace processing on, so "svg:rect" becomes "rect". Attribute
     * names keep their prefix.
     */
    private String stripPrefix(String tag) {
        if (namespaces) {
            int colon = tag.indexOf(':');
            if (colon != -1) {
                return tag.substring(colon + 1);
            }
        }
        return tag;
    }

    private void skipSpace() {
        while (pos < src.length() && isSpace(src.charAt(pos))) {
            pos++;
        }
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    private ParseException error(String message) {
        int line = 1;
        int column = 1;
        for (int i = 0; i < pos && i < src.length(); i++) {
            if (src.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return new ParseException(message, new Position(line, column, pos), null);
    }

    /**
     * Replaces character and the common named entities; an unknown one stays as written.
     */
    private static String decode(String s) {
        int amp = s.indexOf('&');
        // Strings with no '&' are returned unchanged, without building a copy.
        if (amp == -1) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // A '&' with no ';' after it, or with the ';' more than 10 chars on, is kept
            // literally. "x & y;" has its ';' 4 chars on, so " y" is tried as an entity, is
            // unknown, and the '&' is kept.
            if (semi == -1 || semi - i > 10) {
                out.append(c);
                i++;
                continue;
            }
            String ent = s.substring(i + 1, semi);
            String rep = null;
            if (ent.startsWith("#x") || ent.startsWith("#X")) {
                try {
                    // Numeric references are parsed in base 16 or base 10 and cast to a single
                    // char; a malformed number leaves the text as written.
                    rep = String.valueOf((char) Integer.parseInt(ent.substring(2), 16));
                } catch (NumberFormatException e) {
                    rep = null;
                }
            } else if (ent.startsWith("#")) {
                try {
                    rep = String.valueOf((char) Integer.parseInt(ent.substring(1)));
                } catch (NumberFormatException e) {
                    rep = null;
                }
            } else if (ent.equals("lt")) {
                rep = "<";
            } else if (ent.equals("gt")) {
                rep = ">";
            } else if (ent.equals("amp")) {
                rep = "&";
            } else if (ent.equals("quot")) {
                rep = "\"";
            } else if (ent.equals("apos")) {
                rep = "'";
            } else if (ent.equals("nbsp")) {
                rep = "\u00A0";
            }
            // For an unknown name the '&' is kept and the scan moves on one char, so later steps
            // copy the name itself. "a&lt;b" becomes "a<b", while "&copy;" stays as written.
            if (rep == null) {
                out.append(c);
                i++;
            } else {
                out.append(rep);
                i = semi + 1;
            }
        }
        return out.toString();
    }
}
