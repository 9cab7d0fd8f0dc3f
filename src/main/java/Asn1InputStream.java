/*
 * Reads DER objects one at a time: readObject takes a tag byte, a definite length from readLength
 * and exactly that many content bytes from readFully, then hands tag and bytes to buildObject,
 * which picks a value class by tag. Constructed contents (sequences, sets and constructed context
 * tags) are parsed again by readAll, which opens a nested stream over the content bytes and reads
 * until that stream ends. Context-class tags become DerTaggedObject. Universal tags without a
 * class of their own become RawValue, which keeps tag and bytes. Only one-byte tags and lengths of
 * at most four bytes are accepted.
 */
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads DER encoded objects from a stream. Definite lengths only.
 */
public class Asn1InputStream extends FilterInputStream {

    public Asn1InputStream(InputStream is) {
        super(is);
    }

    public Asn1InputStream(byte[] input) {
        this(new ByteArrayInputStream(input));
    }

    /**
     * Short form: a first byte below 0x80 is the length itself. Long form: its low seven bits
     * count the big-endian length bytes that follow, so 0x82 0x01 0x00 gives size 2 and length
     * 256.
     */
    private int readLength() throws IOException {
        int length = read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        if (length == 0x80) {
            throw new IOException("indefinite length encoding not supported");
        }
        if (length > 127) {
            int size = length & 0x7f;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes");
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = read();
                if (next < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            // A four-byte length whose top bit is set, such as 0x84 0x80 0x00 0x00 0x00, shifts
            // into a negative int and is rejected here.
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        return length;
    }

    /**
     * Loops because read may return fewer bytes than asked for; the offset bytes.length - left
     * puts each chunk after the previous one, and a zero-length array reads nothing.
     */
    private void readFully(byte[] bytes) throws IOException {
        int left = bytes.length;
        while (left > 0) {
            int n = read(bytes, bytes.length - left, left);
            if (n < 0) {
                throw new EOFException("EOF encountered in middle of object");
            }
            left -= n;
        }
    }

    /**
     * Parses the contents of a constructed value as a run of complete objects; the loop ends when
     * the nested stream returns null at its end, while an object cut short throws EOFException.
     */
    private static Vector readAll(byte[] contents) throws IOException {
        Vector v = new Vector();
        Asn1InputStream in = new Asn1InputStream(contents);
        Asn1Object2 obj;
        while ((obj = in.readObject()) != null) {
            v.addElement(obj);
        }
        return v;
    }

    /**
     * @return the next object, or null at the end of the stream.
     */
    public Asn1Object2 readObject() throws IOException {
        // A -1 at a tag boundary is a clean end of input rather than an error.
        int tag = read();
        if (tag < 0) {
            return null;
        }
        // All five low bits set means the tag number continues in further bytes, which are not
        // parsed.
        if ((tag & 0x1f) == 0x1f) {
            throw new IOException("high tag numbers not supported");
        }
        int length = readLength();
        byte[] bytes = new byte[length];
        readFully(bytes);
        return buildObject(tag, bytes);
    }

    private static Asn1Object2 buildObject(int tag, byte[] bytes) throws IOException {
        // Bit 0x20 marks a constructed encoding; a set bit 0x80 means context or private class,
        // and both are built as tagged objects with the low five bits as the tag number.
        boolean constructed = (tag & 0x20) != 0;
        if ((tag & 0x80) != 0) {
            int tagNo = tag & 0x1f;
            if (constructed) {
                Vector v = readAll(bytes);
                // A constructed tag with no contents is kept as an empty tagged object with no
                // inner value.
                if (v.size() == 0) {
                    DerTaggedObject empty = new DerTaggedObject(tagNo);
                    empty.empty = true;
                    return empty;
                }
                // Exactly one inner object is read as an explicit tag around it.
                if (v.size() == 1) {
                    return new DerTaggedObject(true, tagNo, (Encodable) v.elementAt(0));
                }
                // Two or more inner objects are gathered into a sequence and tagged implicitly.
                DerSequence seq = new DerSequence();
                for (int i = 0; i != v.size(); i++) {
                    seq.addObject((Encodable) v.elementAt(i));
                }
                return new DerTaggedObject(false, tagNo, seq);
            }
            // A primitive context tag gives no type for its contents, so the raw bytes are kept as
            // an octet string, implicitly tagged.
            return new DerTaggedObject(false, tagNo, new OctetStringValue2(bytes));
        }
        // Universal tags are matched on the whole byte: 0x30 and 0x31 are SEQUENCE and SET with
        // the constructed bit set.
        switch (tag) {
        case 0x30: {
            DerSequence seq = new DerSequence();
            Vector v = readAll(bytes);
            for (int i = 0; i != v.size(); i++) {
                seq.addObject((Encodable) v.elementAt(i));
            }
            return seq;
        }
        case 0x31: {
            DerSet set = new DerSet();
            Vector v = readAll(bytes);
            for (int i = 0; i != v.size(); i++) {
                set.addObject((Encodable) v.elementAt(i));
            }
            return set;
        }
        case 0x01:
            return new DerBoolean(bytes);
        case 0x02:
            return new DerOctetString(bytes);
        case 0x03:
            return DerBitString.fromOctets(bytes);
        case 0x04:
            return new OctetStringValue2(bytes);
        case 0x05:
            return NullValue.EMPTY;
        case 0x06:
            return new ObjectIdentifier(bytes);
        case 0x0a:
            return new ByteArrayValue(bytes);
        case 0x0c:
            return new Utf8StringValue(bytes);
        case 0x17:
            return new UtcTime(bytes);
        case 0x18:
            return new GeneralTime(bytes);
        case 0x1c:
            return new BitString(bytes);
        case 0x1e:
            return new EncodedString(bytes);
        // Any other tag byte keeps its tag and contents unchanged.
        default:
            return new RawValue(tag, bytes);
        }
    }

    /**
     * A value of a type without a class of its own (printable, IA5, T61 strings and others): keeps
     * its tag and contents so it encodes back to the same bytes.
     */
    static class RawValue extends Asn1Object2 implements Labeled {
        private int tag;
        private byte[] contents;

        RawValue(int tag, byte[] contents) {
            this.tag = tag;
            this.contents = contents;
        }

        /**
         * Each byte becomes the char of the same value 0..255, without multi-byte decoding, so
         * bytes 0x48 0x69 give "Hi".
         */
        public String getLabel() {
            char[] cs = new char[contents.length];
            for (int i = 0; i != cs.length; i++) {
                cs[i] = (char) (contents[i] & 0xff);
            }
            return new String(cs);
        }

        public String toString() {
            return getLabel();
        }

        /**
         * Writes the same tag and contents back, so a decoded value re-encodes to its input bytes.
         */
        void encode(DerOutputStream out) throws IOException {
            out.writeEncoded(tag, contents);
        }

        boolean asn1Equals(Asn1Object o) {
            if (!(o instanceof RawValue)) {
                return false;
            }
            RawValue other = (RawValue) o;
            // Equal only with the same tag and byte-for-byte equal contents.
            if (tag != other.tag || contents.length != other.contents.length) {
                return false;
            }
            for (int i = 0; i != contents.length; i++) {
                if (contents[i] != other.contents[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Folds each byte, shifted left by its position modulo four (0 to 3 bits), into the tag
         * with XOR; it reads only tag and contents, as equality does.
         */
        public int hashCode() {
            int value = tag;
            for (int i = 0; i != contents.length; i++) {
                value ^= (contents[i] & 0xff) << (i % 4);
            }
            return value;
        }
    }
}
