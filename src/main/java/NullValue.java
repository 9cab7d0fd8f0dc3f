import java.io.IOException;

/**
 * The NullValue value.
 */
public class NullValue extends NullObject
{
    /** A constant with the empty value */
    public static final NullValue EMPTY = new NullValue();
    /**
     * Always zero-length, since a NULL value carries no contents.
     */
    byte[] payload = new byte[0];

    void writeTo(DerOutputStream out) throws IOException {
		// universal NULL tag with empty contents
		out.writeEncoded(5, payload);
	}
}
