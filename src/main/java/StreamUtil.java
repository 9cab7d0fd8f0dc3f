import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and writing the TLS wire forms: big-endian integers and length-prefixed byte strings.
 */
public class StreamUtil {

    public static int readUint8(InputStream is) throws IOException {
        int i = is.read();
        if (i < 0) {
            throw new EOFException();
        }
        return i;
    }

    public static int readUint16(InputStream is) throws IOException {
        int i1 = is.read();
        int i2 = is.read();
        // A missing byte reads as -1, which makes the OR negative; real bytes are 0 to 255 and
        // never do.
        if ((i1 | i2) < 0) {
            throw new EOFException();
        }
        // Big-endian: bytes 0x01 0x02 give 258.
        return (i1 << 8) | i2;
    }

    public static int readUint24(InputStream is) throws IOException {
        int i1 = is.read();
        int i2 = is.read();
        int i3 = is.read();
        if ((i1 | i2 | i3) < 0) {
            throw new EOFException();
        }
        return (i1 << 16) | (i2 << 8) | i3;
    }

    public static void readFully(byte[] buf, InputStream is) throws IOException {
        int i = 0;
        // A read may return fewer bytes than asked, so it loops until the array is full; an empty
        // array reads nothing.
        while (i != buf.length) {
            int n = is.read(buf, i, buf.length - i);
            if (n < 0) {
                throw new EOFException();
            }
            i += n;
        }
    }

    /**
     * A byte string with a 16-bit length prefix.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        byte[] value = new byte[readUint16(is)];
        readFully(value, is);
        return value;
    }

    /**
     * A byte string with an 8-bit length prefix (the SRP salt of RFC 5054).
     */
    public static byte[] readBytesLong(InputStream is) throws IOException {
        byte[] value = new byte[readUint8(is)];
        readFully(value, is);
        return value;
    }

    /**
     * OutputStream.write keeps the low 8 bits of each int, so only the low 16 bits are written;
     * 258 becomes 0x01 0x02.
     */
    public static void writeShort(int i, OutputStream os) throws IOException {
        os.write(i >> 8);
        os.write(i);
    }

    /**
     * Only the low 24 bits are written, high byte first.
     */
    public static void writeUint24(int i, OutputStream os) throws IOException {
        os.write(i >> 16);
        os.write(i >> 8);
        os.write(i);
    }

    /**
     * Writes the 16-bit length, then the bytes.
     */
    public static void writeBytes(byte[] buf, OutputStream os) throws IOException {
        // A buffer longer than 65535 bytes gets a prefix holding only the low 16 bits of its
        // length.
        writeShort(buf.length, os);
        os.write(buf);
    }

    /**
     * Writes the 24-bit length, then the bytes.
     */
    public static void writeOpaque24(byte[] buf, OutputStream os) throws IOException {
        writeUint24(buf.length, os);
        os.write(buf);
    }

    /**
     * Puts the TLS 1.0 protocol version (3, 1) into buf at offset.
     */
    public static void writeVersion(byte[] buf, int offset) {
        buf[offset] = 3;
        buf[offset + 1] = 1;
    }
}
