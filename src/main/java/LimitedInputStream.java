import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a given number of bytes from the underlying stream (an HTTP body with a known
 * length), then reports end of stream.
 */
public class LimitedInputStream extends InputStream {
    private InputStream in;
    private long remaining;
    private boolean keepOpen;
    private boolean closeAtEnd;
    private boolean closed = false;

    /**
     * @param in the underlying stream
     * @param length the number of bytes to give
     * @param keepOpen true: close() leaves the underlying stream open
     * @param closeAtEnd true: the underlying stream is closed once the last byte was read
     */
    public LimitedInputStream(InputStream in, long length, boolean keepOpen, boolean closeAtEnd) {
        this.in = in;
        this.remaining = length;
        this.keepOpen = keepOpen;
        this.closeAtEnd = closeAtEnd;
    }

    /**
     * @return the number of bytes not read yet.
     */
    public long getLength() {
        return remaining;
    }

    /**
     * Closes the underlying stream only when closeAtEnd was asked for, and at most once, since the
     * closed flag is shared with close().
     */
    private void reachedEnd() throws IOException {
        if (closeAtEnd && !closed) {
            closed = true;
            in.close();
        }
    }

    public int read() throws IOException {
        // A length of zero or less reads as end of stream at once, without touching the underlying
        // stream.
        if (remaining <= 0) {
            reachedEnd();
            return -1;
        }
        int b = in.read();
        // An early end of the underlying stream ends this one too, so later reads stop without
        // reading it again.
        if (b < 0) {
            remaining = 0;
            return -1;
        }
        remaining--;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            reachedEnd();
            return -1;
        }
        // The cast cannot overflow because remaining is below len, an int. For example, 10 bytes
        // left and a 4096-byte buffer asks for 10.
        if (len > remaining) {
            len = (int) remaining;
        }
        int n = in.read(b, off, len);
        if (n < 0) {
            remaining = 0;
            return -1;
        }
        remaining -= n;
        return n;
    }

    public int available() throws IOException {
        int a = in.available();
        // Capped at the bytes still allowed: 500 available with 200 remaining gives 200.
        return a > remaining ? (int) remaining : a;
    }

    public void close() throws IOException {
        if (!keepOpen && !closed) {
            closed = true;
            in.close();
        }
    }
}
