import java.io.OutputStream;

/**
 * A growing byte array written like an output stream. getBuffer and getBytes give the internal
 * array (valid up to size()); toByteArray and toBytes give a copy.
 */
public class ByteBuilder extends OutputStream {
    private byte[] buf;
    private int count;
    private final int increment;

    public ByteBuilder() {
        this(64, 0);
    }

    public ByteBuilder(int initialSize) {
        this(initialSize, 0);
    }

    /** increment 0 or less doubles the array when it is full. */
    public ByteBuilder(int initialSize, int increment) {
        // An initialSize of 0 or less starts with 16 bytes.
        this.buf = new byte[initialSize > 0 ? initialSize : 16];
        this.increment = increment;
    }

    private void ensure(int extra) {
        int needed = count + extra;
        if (needed > buf.length) {
            // For example, 64 bytes held: increment 0 grows to 128 and increment 100 grows to 164.
            // Writing 500 more bytes jumps straight to the 564 needed.
            int newSize = increment > 0 ? buf.length + increment : buf.length * 2;
            if (newSize < needed) {
                newSize = needed;
            }
            byte[] nb = new byte[newSize];
            System.arraycopy(buf, 0, nb, 0, count);
            buf = nb;
        }
    }

    public void write(int b) {
        ensure(1);
        buf[count++] = (byte) b;
    }

    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int off, int len) {
        ensure(len);
        System.arraycopy(data, off, buf, count, len);
        count += len;
    }

    /** Writes value big-endian in nbytes bytes. */
    public void writeNumber(int value, int nbytes) {
        ensure(nbytes);
        for (int i = nbytes - 1; i >= 0; i--) {
            // Takes the low nbytes bytes, highest first. For example, 0x1234 with nbytes 3 writes
            // 00 12 34. nbytes is meant to be at most 4.
            buf[count++] = (byte) (value >>> (8 * i));
        }
    }

    public byte[] getBuffer() {
        // Returns the live array. Bytes past size() are leftovers, and a later write that grows
        // the array leaves this reference stale.
        return buf;
    }

    public byte[] getBytes() {
        return buf;
    }

    public byte[] toByteArray() {
        byte[] out = new byte[count];
        System.arraycopy(buf, 0, out, 0, count);
        return out;
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    public int size() {
        return count;
    }

    public int length() {
        return count;
    }

    public void reset() {
        // Keeps the array and its old bytes. Only the count goes back to 0.
        count = 0;
    }

    public void clear() {
        count = 0;
    }

    public void flush() {
    }

    public void close() {
    }
}
