/*
 * Writes each input byte as two lower-case hex digits, high nibble first.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
 * Lower-case hexadecimal encoder, two characters per byte.
 */
public class HexByteEncoder implements ByteEncoder {
    private static final byte[] DIGITS = {
        (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };

    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        for (int i = off; i < off + length; i++) {
            // Masking drops the sign: byte -85 gives v = 171, so 171 >>> 4 = 10 picks 'a' and 171
            // & 0xf = 11 picks 'b'.
            int v = data[i] & 0xff;
            out.write(DIGITS[v >>> 4]);
            out.write(DIGITS[v & 0xf]);
        }
        // The count of characters written, two per byte.
        return length * 2;
    }
}
