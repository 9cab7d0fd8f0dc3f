import java.io.ByteArrayInputStream;

/**
 * A request body held in memory, sent as a stream.
 */
public class BufferedBody extends ByteArrayInputStream {

    /**
     * Reads the array from its start. reset goes back to the mark, which starts at the beginning.
     */
    public BufferedBody(byte[] data) {
        super(data);
    }
}
