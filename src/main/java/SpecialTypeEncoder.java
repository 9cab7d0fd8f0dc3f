/*
 * Writes a null value as the bytes 5, 0 for BER or streaming outputs; other outputs use the
 * inherited encoding.
 */
import java.io.IOException;

public class SpecialTypeEncoder extends NullValue {
	
	public static final SpecialTypeEncoder INSTANCE = new SpecialTypeEncoder();

	void encode(DerOutputStream out) throws IOException {
        if ((out instanceof BerOutputStream) || (out instanceof StreamingOutputStream))
        {
            out.write(5);
            out.write(0);
        }
        else
            super.encode(out);
    }
}
