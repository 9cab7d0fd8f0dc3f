/*
 * Holds an OBJECT IDENTIFIER as dotted text such as "1.2.3" and converts it to and from DER
 * contents octets. The public constructor accepts only text that passes isValid, while the byte
 * constructor rebuilds the text from encoded arcs. encode splits the text, merges the first two
 * arcs into one number and writes each number in base 128. Equality and hashing use the dotted
 * text alone.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 OBJECT IDENTIFIER, held in its dotted text form.
 */
public class ObjectIdentifier extends Asn1Object2 {

    String identifier;

    public ObjectIdentifier(String identifier) {
        if (!isValid(identifier)) {
            throw new IllegalArgumentException("string " + identifier + " not an OID");
        }
        this.identifier = identifier;
    }

    /**
     * Decodes the contents octets of an OBJECT IDENTIFIER.
     */
    ObjectIdentifier(byte[] bytes) {
        StringBuffer objId = new StringBuffer();
        long value = 0;
        boolean first = true;
        // Each byte adds seven bits to value, and a byte with its high bit clear ends one number,
        // so bytes 0x2A, 0x03 yield the numbers 42 and 3.
        for (int i = 0; i != bytes.length; i++) {
            int b = bytes[i] & 0xff;
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                // The first number packs two arcs as 40 times the first plus the second, so 42
                // becomes "1" and then ".2", giving "1.2.3" in the end.
                if (first) {
                    if (value < 40) {
                        objId.append('0');
                    } else if (value < 80) {
                        objId.append('1');
                        value -= 40;
                    } else {
                        objId.append('2');
                        value -= 80;
                    }
                    first = false;
                }
                objId.append('.');
                objId.append(value);
                value = 0;
            }
        }
        this.identifier = objId.toString();
    }

    /**
     * A null argument returns null, and a tagged object is unwrapped recursively until its inner
     * object is an ObjectIdentifier.
     */
    public static ObjectIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof ObjectIdentifier) {
            return (ObjectIdentifier) obj;
        }
        if (obj instanceof Asn1TaggedObject) {
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    private static boolean isValid(String id) {
        // The first arc must be a single digit from 0 to 2 and must be followed by a dot.
        if (id == null || id.length() < 3 || id.charAt(1) != '.') {
            return false;
        }
        char first = id.charAt(0);
        if (first < '0' || first > '2') {
            return false;
        }
        boolean periodAllowed = false;
        // The loop scans right to left, so a dot is accepted only when a digit lies to its right;
        // this rejects "1..2", a trailing dot, and any character other than a digit or a dot.
        for (int i = id.length() - 1; i >= 2; i--) {
            char ch = id.charAt(i);
            if ('0' <= ch && ch <= '9') {
                periodAllowed = true;
                continue;
            }
            if (ch == '.') {
                if (!periodAllowed) {
                    return false;
                }
                periodAllowed = false;
                continue;
            }
            return false;
        }
        return periodAllowed;
    }

    public String getId() {
        return identifier;
    }

    private static void writeField(ByteArrayOutputStream out, long fieldValue) {
        // Ten bytes of seven bits hold any 64-bit value; bytes are filled from the end, and every
        // byte except the last carries the continuation bit. For example, 300 gives 0x82 then
        // 0x2C.
        byte[] result = new byte[10];
        int pos = result.length - 1;
        result[pos] = (byte) (fieldValue & 0x7f);
        while (fieldValue >= 128) {
            fieldValue >>>= 7;
            result[--pos] = (byte) ((fieldValue & 0x7f) | 0x80);
        }
        out.write(result, pos, result.length - pos);
    }

    void encode(DerOutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        String[] parts = split(identifier);
        // The first two arcs merge into one number, so "1.2" is written as 42.
        long first = Long.parseLong(parts[0]) * 40;
        writeField(bOut, first + Long.parseLong(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            writeField(bOut, Long.parseLong(parts[i]));
        }
        // OBJECT IDENTIFIER tag
        out.writeEncoded(6, bOut.toByteArray());
    }

    private static String[] split(String id) {
        // Counting the dots first sizes the array exactly; valid text gives no empty parts.
        int count = 1;
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) == '.') {
                count++;
            }
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = id.indexOf('.', start);
            if (end < 0) {
                end = id.length();
            }
            parts[i] = id.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    public int hashCode() {
        return identifier.hashCode();
    }

    boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof ObjectIdentifier)) {
            return false;
        }
        return identifier.equals(((ObjectIdentifier) o).identifier);
    }

    public String toString() {
        return getId();
    }
}
