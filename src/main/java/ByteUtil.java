/*
 * Static helpers shared across the program; the only instance methods are the two that print key
 * fingerprints. Numbers are read and written big-endian in byte arrays and streams. Text is
 * converted to and from UTF-8 and ISO-8859-1, and if a charset name is unsupported the platform
 * default is used instead. Base64 and hex encode bytes, ByteBuffer supplies MD5 and SHA-1 for the
 * fingerprints, and java.util.zip compresses whole arrays. The platform switches read the
 * microedition.platform system property afresh on every call.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Static helpers: big-endian numbers in byte arrays and streams, string encodings, base64, byte
 * array comparison, zlib compression, string splitting and sorting, paths and sizes, and the
 * platform switches.
 */
public class ByteUtil {

    /**
     * Indexed by a 6-bit value. decodeBase64 also accepts '-' and '_' for 62 and 63.
     */
    private static final char[] BASE64 =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    // ---------------------------------------------------------------- numbers

    public static void putInt(int value, byte[] buf, int off) {
        // Most significant byte first: 0x01020304 becomes 01 02 03 04. off through off + 3 must
        // lie inside buf, or ArrayIndexOutOfBoundsException is thrown.
        buf[off] = (byte) (value >>> 24);
        buf[off + 1] = (byte) (value >>> 16);
        buf[off + 2] = (byte) (value >>> 8);
        buf[off + 3] = (byte) value;
    }

    public static void putLong(long value, byte[] buf, int off) {
        // High 32 bits go at off and the low 32 at off + 4, eight bytes in all.
        putInt((int) (value >>> 32), buf, off);
        putInt((int) value, buf, off + 4);
    }

    public static int readInt(byte[] buf, int off) {
        // The & 0xff undoes sign extension. Without it, a byte 0x80 would become -128 and set
        // every upper bit once shifted and OR-ed.
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16)
            | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
    }

    public static int getInt(byte[] buf, int off) {
        return readInt(buf, off);
    }

    public static int bytesToInt(byte[] buf, int off) {
        return readInt(buf, off);
    }

    public static long readLong(byte[] buf, int off) {
        // The low half is masked with 0xffffffffL so its sign does not fill the high word. A low
        // readInt of -1 contributes 0x00000000FFFFFFFF.
        return ((long) readInt(buf, off) << 32) | (readInt(buf, off + 4) & 0xffffffffL);
    }

    public static long getLong(byte[] buf, int off) {
        return readLong(buf, off);
    }

    /**
     * Unsigned 16-bit result in the range 0 to 65535.
     */
    public static int readShort(byte[] buf, int off) {
        return ((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff);
    }

    /** Reads a big-endian int; throws IOException at the end of the stream. */
    public static int readInt(InputStream in) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        // Valid bytes are 0 to 255, so the OR is negative only if some read returned -1. The check
        // runs after all four reads, so a short stream has already been consumed.
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new IOException("unexpected end of data");
        }
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so the shifted values need no mask. An
     * IOException is rethrown unchecked, carrying only e.toString().
     */
    public static void writeInt(int value, OutputStream out) {
        try {
            out.write(value >>> 24);
            out.write(value >>> 16);
            out.write(value >>> 8);
            out.write(value);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static void writeShort(int value, OutputStream out) {
        try {
            out.write(value >>> 8);
            out.write(value);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // ---------------------------------------------------------------- streams

    public static void readFully(InputStream in, byte[] buf) throws IOException {
        readFully(buf, buf.length, in);
    }

    /** Fills buf[0..len) from in; throws IOException if the stream ends first. */
    public static void readFully(byte[] buf, int len, InputStream in) throws IOException {
        // read may deliver fewer bytes than asked for, so the loop continues until len bytes have
        // arrived. It fails only when read reports the end of the stream.
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                throw new IOException("unexpected end of stream");
            }
            off += n;
        }
    }

    /**
     * skip may return 0 even before the end of the stream. Reading into a 512-byte buffer,
     * allocated only when first needed, tells a real end (-1, which throws) apart from a stall.
     */
    public static void skipFully(InputStream in, long n) throws IOException {
        byte[] tmp = null;
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (tmp == null) {
                    tmp = new byte[512];
                }
                int r = in.read(tmp, 0, (int) Math.min(n, tmp.length));
                if (r < 0) {
                    throw new IOException("unexpected end of stream");
                }
                skipped = r;
            }
            n -= skipped;
        }
    }

    /** Reads a whole file of at most maxSize bytes from a file system. */
    public static byte[] readFile(AbstractFileSystem fs, String path, long maxSize, UserPrompt prompt)
            throws ConnectionException {
        // The size is checked twice: against the fetched attributes before opening, and as a
        // running total while reading. The second check also stops a stream that delivers more
        // than the reported size.
        FileEntry file = fs.resolvePath(null, path);
        fs.fetchAttributes(file, prompt);
        if (file.getSize() > maxSize) {
            throw new ConnectionException(Messages.getInstance().get(192),
                    "File too large: " + path);
        }
        InputStream in = fs.openStream(file, prompt);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                // Example with maxSize 1000 and 1024-byte reads: the first full chunk brings the
                // total to 1024 and the method throws. At most maxSize + 1023 bytes are ever held.
                if (out.size() > maxSize) {
                    throw new ConnectionException(Messages.getInstance().get(192),
                            "File too large: " + path);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new ConnectionException(Messages.getInstance().get(192), path, e);
        } finally {
            // A failure to close is ignored, so it never replaces the returned bytes or the
            // exception already in flight.
            try {
                in.close();
            } catch (IOException e) {
                // closing a read stream
            }
        }
    }

    /** Logs a failure of a device-side socket stream with the protocol it served. */
    public static void reportError(IOException e, int errorCode) {
        // The log line names the protocol code passed in, so failures from different protocols can
        // be told apart.
        Logger.getLogger(ByteUtil.class).errorCause("socket stream failed, protocol " + errorCode, e);
    }

    /**
     * A device-side socket failure whose message names the tunnel, direct TCP or a failed
     * connect is passed on to the caller; any other returns normally.
     */
    public static void checkSocketError(IOException e, int protocol) throws IOException {
        // A null message is treated as empty, and lowercasing makes the three substring checks
        // case-insensitive. Only a match rethrows the same exception object after logging it.
        String message = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
        if (message.indexOf("tunnel") >= 0 || message.indexOf("direct tcp") >= 0
                || message.indexOf("could not connect") >= 0) {
            reportError(e, protocol);
            throw e;
        }
    }

    // ---------------------------------------------------------------- strings

    private static byte[] encode(String s, String enc) {
        // A null string gives an empty array rather than an exception. An unsupported charset name
        // falls back to the platform default encoding.
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes(enc);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    private static String decode(byte[] b, int off, int len, String enc) {
        try {
            return new String(b, off, len, enc);
        } catch (UnsupportedEncodingException e) {
            return new String(b, off, len);
        }
    }

    /**
     * toBytes, encodeString, stringToBytes, encodeUtf8 and toUtf8 do the same thing, and so do the
     * UTF-8 decoders below, so any of them can be used.
     */
    public static byte[] toBytes(String s) {
        return encode(s, "UTF-8");
    }

    public static byte[] encodeString(String s) {
        return encode(s, "UTF-8");
    }

    public static byte[] stringToBytes(String s) {
        return encode(s, "UTF-8");
    }

    public static byte[] encodeUtf8(String s) {
        return encode(s, "UTF-8");
    }

    public static byte[] toUtf8(String s) {
        return encode(s, "UTF-8");
    }

    public static String decodeString(byte[] b, int off, int len) {
        return decode(b, off, len, "UTF-8");
    }

    public static String decodeUtf8(byte[] b, int off, int len) {
        return decode(b, off, len, "UTF-8");
    }

    public static String fromUtf8(byte[] b) {
        return decode(b, 0, b.length, "UTF-8");
    }

    public static String bytesToString(byte[] b) {
        return decode(b, 0, b.length, "UTF-8");
    }

    /**
     * encodeLatin1 and toAsciiBytes both use ISO-8859-1. String.getBytes replaces a character
     * above U+00FF with '?', and decoding maps each byte to exactly one char.
     */
    public static byte[] encodeLatin1(String s) {
        return encode(s, "ISO-8859-1");
    }

    public static String decodeLatin1(byte[] b, int off, int len) {
        return decode(b, off, len, "ISO-8859-1");
    }

    public static byte[] toAsciiBytes(String s) {
        return encode(s, "ISO-8859-1");
    }

    public static String toAsciiString(byte[] b, int off, int len) {
        return decode(b, off, len, "ISO-8859-1");
    }

    /**
     * Only these five characters count; other Unicode spaces do not.
     */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    /** Line breaks and blanks that may be spread through encoded text. */
    public static boolean isSeparator(char c) {
        return isWhitespace(c);
    }

    /** No text (a page view that loads its page) gives no parts. */
    public static String[] split(String s, char sep) {
        // Empty fields are kept: "a,,b" gives {"a", "", "b"}, a trailing separator gives a
        // trailing empty part, and "" gives one empty part.
        if (s == null) {
            return new String[0];
        }
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Splits scheme://host:port/path into {scheme, host, port, path}; missing parts are "". */
    public static String[] splitUrl(String url) {
        String scheme = "";
        String rest = url;
        int i = rest.indexOf("://");
        if (i >= 0) {
            scheme = rest.substring(0, i);
            rest = rest.substring(i + 3);
        }
        String path = "";
        i = rest.indexOf('/');
        if (i >= 0) {
            path = rest.substring(i);
            rest = rest.substring(0, i);
        }
        String port = "";
        i = rest.lastIndexOf(':');
        if (i >= 0) {
            port = rest.substring(i + 1);
            rest = rest.substring(0, i);
        }
        return new String[] { scheme, rest, port, path };
    }

    /** Sorts in place, ignoring case. */
    public static void sort(String[] a) {
        // Insertion sort, which is stable and quadratic in the array length. Equal-ignoring-case
        // strings are ordered case-sensitively, so {"b", "B"} becomes {"B", "b"}.
        if (a == null) {
            return;
        }
        for (int i = 1; i < a.length; i++) {
            String v = a[i];
            int j = i - 1;
            while (j >= 0 && compareIgnoreCase(a[j], v) > 0) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = v;
        }
    }

    public static void sortStrings(String[] a) {
        sort(a);
    }

    private static int compareIgnoreCase(String a, String b) {
        int c = a.toLowerCase().compareTo(b.toLowerCase());
        return c != 0 ? c : a.compareTo(b);
    }

    public static boolean isValidIpv4(String s) {
        if (s == null) {
            return false;
        }
        // Exactly four parts, each of one to three digits with a value of 255 or less. Leading
        // zeros such as "010" pass, while "1.2.3.4." fails because it splits into five parts.
        String[] parts = split(s, '.');
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            String p = parts[i];
            if (p.length() == 0 || p.length() > 3) {
                return false;
            }
            for (int j = 0; j < p.length(); j++) {
                if (p.charAt(j) < '0' || p.charAt(j) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(p) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Drops "." segments, resolves ".." and repeated separators; keeps a leading separator. */
    public static String normalizePath(String path, char sep) {
        if (path == null) {
            return null;
        }
        // trailing needs more than one character, so "/" alone counts only as absolute. A trailing
        // separator is restored only when some segment remains.
        boolean absolute = path.length() > 0 && path.charAt(0) == sep;
        boolean trailing = path.length() > 1 && path.charAt(path.length() - 1) == sep;
        String[] parts = split(path, sep);
        Vector out = new Vector();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() == 0 || p.equals(".")) {
                continue;
            }
            // ".." removes the previous real segment. At the root of an absolute path it is
            // dropped; in a relative path with nothing to remove it is kept. For example,
            // "a/../../b" becomes "../b" and "/a/../../b" becomes "/b".
            if (p.equals("..")) {
                if (out.size() > 0 && !"..".equals(out.lastElement())) {
                    out.removeElementAt(out.size() - 1);
                } else if (!absolute) {
                    out.addElement(p);
                }
                continue;
            }
            out.addElement(p);
        }
        StringBuffer sb = new StringBuffer();
        if (absolute) {
            sb.append(sep);
        }
        for (int i = 0; i < out.size(); i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append((String) out.elementAt(i));
        }
        if (trailing && out.size() > 0) {
            sb.append(sep);
        }
        return sb.toString();
    }

    /** Size as text: bytes, KB, MB or GB with one decimal; shortForm leaves out the space. */
    public static String formatSize(long size, boolean shortForm) {
        String unit;
        long div;
        // Values below 1024 are printed as whole bytes, and a negative size takes this branch too.
        if (size < 1024) {
            return size + (shortForm ? "B" : " B");
        } else if (size < 1024L * 1024) {
            unit = "KB";
            div = 1024;
        } else if (size < 1024L * 1024 * 1024) {
            unit = "MB";
            div = 1024L * 1024;
        } else {
            unit = "GB";
            div = 1024L * 1024 * 1024;
        }
        // Adding div / 2 rounds to the nearest tenth. 1536 gives (15360 + 512) / 1024 = 15,
        // printed "1.5 KB". 1048575 rounds to 10240 tenths and prints "1024.0 KB", because the
        // unit is chosen before rounding.
        long tenths = (size * 10 + div / 2) / div;
        return (tenths / 10) + "." + (tenths % 10) + (shortForm ? "" : " ") + unit;
    }

    /** yyyy-mm-dd hh:mm */
    public static String formatDate(Calendar c) {
        // The year is not padded. Calendar.MONTH counts from 0, hence the + 1.
        StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR)).append('-');
        pad2(sb, c.get(Calendar.MONTH) + 1);
        sb.append('-');
        pad2(sb, c.get(Calendar.DAY_OF_MONTH));
        sb.append(' ');
        pad2(sb, c.get(Calendar.HOUR_OF_DAY));
        sb.append(':');
        pad2(sb, c.get(Calendar.MINUTE));
        return sb.toString();
    }

    private static void pad2(StringBuffer sb, int v) {
        if (v < 10) {
            sb.append('0');
        }
        sb.append(v);
    }

    // ---------------------------------------------------------------- byte arrays

    public static boolean areEqual(byte[] a, byte[] b) {
        // The same reference, including two nulls, is equal. A single null is unequal to anything.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return areEqual(a, b);
    }

    public static boolean arrayEquals(byte[] a, byte[] b) {
        return areEqual(a, b);
    }

    public static byte[] subArray(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    /** Drops trailing zero bytes. */
    public static byte[] trimNull(byte[] b) {
        // An array made only of zeros becomes empty. The result is always a new array, even when
        // nothing was dropped.
        int len = b.length;
        while (len > 0 && b[len - 1] == 0) {
            len--;
        }
        return subArray(b, 0, len);
    }

    // ---------------------------------------------------------------- encodings

    public static String encodeBase64(byte[] data) {
        // Every 3 input bytes become 4 characters, with missing bytes padded as '='. The single
        // byte 0xFF encodes as "/w==".
        StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            sb.append(BASE64[b0 >>> 2]);
            sb.append(BASE64[((b0 & 3) << 4) | (b1 >>> 4)]);
            sb.append(i + 1 < data.length ? BASE64[((b1 & 15) << 2) | (b2 >>> 6)] : '=');
            sb.append(i + 2 < data.length ? BASE64[b2 & 63] : '=');
        }
        return sb.toString();
    }

    /** Decodes base64 text; characters outside the alphabet are skipped, '=' ends the data. */
    public static byte[] decodeBase64(String s) {
        // Each character adds 6 bits to acc, and whenever 8 or more are pending the top 8 are
        // written out. Bits shifted out of the int do not matter, because only the 8 bits above
        // the remaining count are read. Fewer than 8 leftover bits at the end are discarded.
        // Example: "QQ==" gives 16, then 1040 with 12 bits, which writes (1040 >>> 4) & 0xff = 65.
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4);
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int v;
            if (c >= 'A' && c <= 'Z') {
                v = c - 'A';
            } else if (c >= 'a' && c <= 'z') {
                v = c - 'a' + 26;
            } else if (c >= '0' && c <= '9') {
                v = c - '0' + 52;
            } else if (c == '+' || c == '-') {
                v = 62;
            } else if (c == '/' || c == '_') {
                v = 63;
            } else if (c == '=') {
                break;
            } else {
                continue;
            }
            acc = (acc << 6) | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((acc >>> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }

    public static byte[] decodeBase64(byte[] text) {
        // ISO-8859-1 maps each byte to one char, so the text handed on matches the input bytes
        // exactly.
        return decodeBase64(decode(text, 0, text.length, "ISO-8859-1"));
    }

    public static byte[] decodeText(String text) {
        return decodeBase64(text);
    }

    /** Reversible encoding of stored secret bytes (base64). */
    public static byte[] encodeBytes(byte[] data) {
        return encode(encodeBase64(data), "ISO-8859-1");
    }

    /**
     * Reverses encodeBytes: the bytes are read as base64 text.
     */
    public static byte[] decodeBytes(byte[] data) {
        return decodeBase64(data);
    }

    public static String toHex(byte[] data, char sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // A sep of 0 means no separator. Digits are lowercase: {0x0a, 0xff} with ':' gives
            // "0a:ff".
            if (i > 0 && sep != 0) {
                sb.append(sep);
            }
            sb.append(HEX[(data[i] >>> 4) & 15]).append(HEX[data[i] & 15]);
        }
        return sb.toString();
    }

    /**
     * type must be ByteBuffer.MD5 or ByteBuffer.SHA1, or the constructor throws.
     */
    private static byte[] digest(int type, byte[] data) {
        ByteBuffer d = new ByteBuffer(type);
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    /** MD5 fingerprint of a key blob, as colon separated hex. */
    public String fingerprint(byte[] blob) {
        return toHex(digest(ByteBuffer.MD5, blob), ':');
    }

    /** MD5 and SHA-1 fingerprints of encoded data, one per line. */
    public String getFingerprints(byte[] encoded) {
        return "MD5: " + toHex(digest(ByteBuffer.MD5, encoded), ':') + "\n"
            + "SHA1: " + toHex(digest(ByteBuffer.SHA1, encoded), ':') + "\n";
    }

    public static byte[] compress(byte[] data) {
        // finish marks all input as given, so deflate runs until the stream is complete. end
        // releases the deflater's native memory.
        java.util.zip.Deflater d = new java.util.zip.Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buf = new byte[1024];
        while (!d.finished()) {
            int n = d.deflate(buf);
            out.write(buf, 0, n);
        }
        d.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        java.util.zip.Inflater inf = new java.util.zip.Inflater();
        inf.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
        byte[] buf = new byte[1024];
        try {
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                // An inflate of 0 bytes while more input or a preset dictionary is wanted cannot
                // make progress with the data given. Throwing here ends the loop instead of
                // spinning forever.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    throw new IOException("truncated compressed data");
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException("corrupt compressed data: " + e.getMessage());
        } finally {
            // In finally, so the inflater's native memory is released on success, on corrupt data
            // and on truncation.
            inf.end();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- files

    /** The entry's path and name joined by one slash. */
    public static String buildFullPath(FileEntry entry) {
        String path = entry.getPath();
        String name = entry.getShortName();
        // A path "/dir" with the name "f" gives "/dir/f". No slash is added when the path ends
        // with one or the name begins with one.
        if (path.endsWith("/") || name.startsWith("/")) {
            return path + name;
        }
        return path + '/' + name;
    }

    public static String getMimeType(FileEntry entry) {
        return getMimeTypeForName(entry.getShortName());
    }

    /**
     * Pairs of lowercase extension and MIME type, so even indices hold extensions. New entries
     * must keep that pairing.
     */
    private static final String[] MIME_TYPES = {
        "txt", "text/plain", "htm", "text/html", "html", "text/html", "xml", "text/xml",
        "css", "text/css", "csv", "text/csv", "jpg", "image/jpeg", "jpeg", "image/jpeg",
        "png", "image/png", "gif", "image/gif", "bmp", "image/bmp", "mp3", "audio/mpeg",
        "wav", "audio/x-wav", "amr", "audio/amr", "mid", "audio/midi", "3gp", "video/3gpp",
        "mp4", "video/mp4", "avi", "video/x-msvideo", "pdf", "application/pdf",
        "zip", "application/zip", "gz", "application/x-gzip", "jar", "application/java-archive",
        "jad", "text/vnd.sun.j2me.app-descriptor", "doc", "application/msword",
        "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint"
    };

    /** MIME type by file name extension; application/octet-stream when unknown. */
    public static String getMimeTypeForName(String name) {
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", and "file." gives an
        // empty extension that matches nothing.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase();
            for (int i = 0; i < MIME_TYPES.length; i += 2) {
                if (MIME_TYPES[i].equals(ext)) {
                    return MIME_TYPES[i + 1];
                }
            }
        }
        return "application/octet-stream";
    }

    /** The location a media player would be given for the entry. */
    public static String getStreamUrl(FileEntry entry) {
        return entry.toString();
    }

    /** Only http and rtsp locations can be handed to a media player to stream. */
    public static boolean isStreamable(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("rtsp://"));
    }

    // ---------------------------------------------------------------- platform switches

    /** True on a BlackBerry (RIM) device. */
    public static boolean isBlackBerry() {
        // Matches "rim" anywhere in the lowercased property value.
        String platform = System.getProperty("microedition.platform");
        return platform != null && platform.toLowerCase().indexOf("rim") >= 0;
    }

    private static String platform() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform.toLowerCase();
    }

    /** A handset, not the desktop emulator (MicroEmulator names itself as the platform). */
    public static boolean isMobile() {
        // An unset property yields "", so a platform that does not report itself is treated as not
        // mobile.
        return platform().length() > 0 && !platform().startsWith("microemulator");
    }

    /** Device-side sockets (and their MDS failure messages) exist on BlackBerry only. */
    public static boolean isDeviceSide() {
        return isBlackBerry();
    }

    /** Platforms whose file API lists entries twice or lists removed entries. */
    public static boolean isStrict() {
        return isBlackBerry();
    }

    /** Platforms without native text input. */
    public static boolean isRestrictedPlatform() {
        return platform().startsWith("microemulator");
    }

    /**
     * isFlatAllowed is the inverse of isBlackBerry. The switches below all return isBlackBerry
     * directly.
     */
    public static boolean isFlatAllowed() {
        return !isBlackBerry();
    }

    public static boolean isPendingAllowed() {
        return isBlackBerry();
    }

    public static boolean isPendingExclusive() {
        return isBlackBerry();
    }

    /** BlackBerry handles its own trackball clicks on container items. */
    public static boolean isCustomKeyHandling() {
        return isBlackBerry();
    }

    /** A packaged build keeps the help pages at the root of the jar instead of under /dox. */
    public static boolean isPackaged() {
        // Looks the resource up on every call. Finding /dox/index.dox means the build is not
        // packaged.
        return ByteUtil.class.getResourceAsStream("/dox/index.dox") == null;
    }

    public static boolean isPlatformFlagSet() {
        return isBlackBerry();
    }

    /** The phone's display shows colours. */
    public static boolean hasColor() {
        // SettingsStore.app must be a MainApp, or the cast throws ClassCastException.
        // Display.getDisplay is asked about the app's owner.
        MainApp app = (MainApp) SettingsStore.app;
        return javax.microedition.lcdui.Display.getDisplay(app.getOwner()).isColor();
    }

    /** The built-in bold system font is used where the bitmap font is not shipped. */
    public static boolean useBoldFont() {
        // True only when /largefontbold.png is absent from the jar.
        return ByteUtil.class.getResourceAsStream("/largefontbold.png") == null;
    }

    /** Dot files are listed on the desktop, where the user sees them anyway, not on a handset. */
    public static boolean showHidden() {
        // Hidden files are also shown when the platform property is unset, because isMobile is
        // then false.
        return !isMobile();
    }
}
