import java.io.IOException;
import java.io.InputStream;

/**
 * An inflating stream that tells when the deflate data has ended and shows the input bytes it has
 * read but not used (inputBuffer), such as a trailer that follows the data.
 */
public class InflaterInput extends InflatingStream {

    /** A view of the unused input: data[offset .. offset + count). */
    public static class Buffer {
        public byte[] data;
        public int offset;
        public int count;
    }

    public final Buffer inputBuffer = new Buffer();

    public InflaterInput(InputStream source, boolean noWrap) {
        super(source, noWrap);
        // This call makes inputBuffer valid before the first read.
        refresh();
    }

    private void refresh() {
        // The view shares the stream's input array rather than copying it. It is valid only until
        // the next read.
        inputBuffer.data = zstream.input;
        inputBuffer.offset = zstream.inputPos;
        inputBuffer.count = zstream.inputAvail;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return super.read(buffer, offset, length);
        } finally {
            // Running in finally keeps the view current after a read that throws as well.
            refresh();
        }
    }

    public boolean isFinished() {
        // This is false until the inflate state exists.
        return zstream.inflateState != null && zstream.inflateState.isFinished();
    }
}
