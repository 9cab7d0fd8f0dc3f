import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 objects in DER form: tag, length, contents.
 */
public class DerOutputStream extends FilterOutputStream {

    public DerOutputStream(OutputStream os) {
        super(os);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Writes the range at once. FilterOutputStream would otherwise pass it on byte by byte.
        out.write(b, off, len);
    }

    private void writeLength(int length) throws IOException {
        // Short form below 128. Above that, 0x80 or-ed with the byte count, then the bytes
        // big-endian. For example, 300 becomes 82 01 2C.
        if (length > 127) {
            int size = 1;
            int val = length;
            while ((val >>>= 8) != 0) {
                size++;
            }
            write((byte) (size | 0x80));
            // From the most significant byte down.
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                write((byte) (length >> i));
            }
        } else {
            write((byte) length);
        }
    }

    /**
     * Writes one tag byte, the DER length and the contents.
     */
    public void writeEncoded(int tag, byte[] bytes) throws IOException {
        // Only the low 8 bits of tag are written, so the tag must fit in one byte.
        write(tag);
        writeLength(bytes.length);
        write(bytes, 0, bytes.length);
    }

    /**
     * Same as writeEncoded; kept for the callers that use this name.
     */
    public void writeTagged(int tag, byte[] bytes) throws IOException {
        writeEncoded(tag, bytes);
    }

    /**
     * Null is written as an ASN.1 NULL; anything else must be Encodable.
     */
    public void writeObject(Object obj) throws IOException {
        if (obj == null) {
            // ASN.1 NULL is tag 5 with length 0: 05 00.
            writeEncoded(5, new byte[0]);
        } else if (obj instanceof Asn1Object) {
            ((Asn1Object) obj).encodeTo(this);
        } else if (obj instanceof Encodable) {
            ((Encodable) obj).toAsn1Object().encodeTo(this);
        } else {
            throw new IOException("object not Encodable");
        }
    }

    /**
     * DER bytes of one object, written through a stream of the same kind as this one.
     */
    static byte[] toDer(Object obj) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DerOutputStream dOut = new DerOutputStream(bOut);
        dOut.writeObject(obj);
        // Closing flushes anything still held before the bytes are taken.
        dOut.close();
        return bOut.toByteArray();
    }
}
