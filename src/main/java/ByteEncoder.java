import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes a byte range into a stream.
 */
public interface ByteEncoder {
    /** Returns the number of bytes written. */
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;
}
