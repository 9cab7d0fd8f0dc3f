import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data streams of a channel. What the remote side sends is given to receive and read by the
 * user from in; data to go out is handed to send, which writes it to out.
 */
class ChannelStreams {

    InputStream in;

    OutputStream out;

    private final Pipe pipe;

    /**
     * in reads what receive delivers; out is where send writes to.
     */
    ChannelStreams(OutputStream out) {
        this.pipe = new Pipe();
        this.in = pipe;
        this.out = out;
    }

    /**
     * Data that arrived from the remote side; readers of in are woken.
     */
    void receive(byte[] data, int offset, int length) throws IOException {
        pipe.put(data, offset, length);
    }

    void send(byte[] data, int offset, int length) throws IOException {
        // After close out is null and every send throws.
        if (out == null) {
            throw new IOException("output closed");
        }
        out.write(data, offset, length);
        out.flush();
    }

    /**
     * The remote side sent its end of data: readers of in see the end of the stream after the
     * data already received.
     */
    void endInput() {
        // Only the incoming side ends; send still works.
        pipe.close();
    }

    /**
     * Ends both directions: readers of in see the end of the stream after the data already
     * received.
     */
    void close() throws IOException {
        pipe.close();
        if (out != null) {
            out.close();
            out = null;
        }
    }

    /**
     * A growing buffer that read blocks on until data arrives or the pipe is closed.
     */
    private static final class Pipe extends InputStream {

        private byte[] buffer = new byte[1024];

        private int start = 0;

        private int end = 0;

        private boolean closed = false;

        synchronized void put(byte[] data, int offset, int length) throws IOException {
            if (closed) {
                throw new IOException("stream closed");
            }
            // When the tail has no room, unread bytes move to the front, and a new array is made
            // only if they and the new data still don't fit. E.g. in a 1024-byte buffer with 20
            // unread bytes, 100 more fit after the shift; with 1000 unread, the buffer grows to
            // max(2048, 1100) = 2048.
            if (end + length > buffer.length) {
                int used = end - start;
                byte[] next = buffer;
                if (used + length > buffer.length) {
                    next = new byte[Math.max(buffer.length * 2, used + length)];
                }
                // arraycopy within one array is correct even when source and target overlap.
                System.arraycopy(buffer, start, next, 0, used);
                buffer = next;
                start = 0;
                end = used;
            }
            System.arraycopy(data, offset, buffer, end, length);
            end += length;
            // Wakes readers blocked in read.
            notifyAll();
        }

        public synchronized int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            // Masked to 0..255 so the byte 0xFF is not taken for the end of the stream.
            return n < 0 ? -1 : (one[0] & 0xff);
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            // Waits until data arrives or the pipe closes; bytes left after close are still read
            // before -1.
            while (start == end && !closed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as an IOException.
                    throw new IOException("interrupted");
                }
            }
            if (start == end) {
                return -1;
            }
            int n = Math.min(len, end - start);
            System.arraycopy(buffer, start, b, off, n);
            start += n;
            return n;
        }

        public synchronized int available() {
            return end - start;
        }

        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
