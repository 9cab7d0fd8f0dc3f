/*
 * Hex-encodes a whole array or a slice through one shared HexByteEncoder, collecting output in
 * memory; an IOException from the encoder is rethrown unchecked as a RuntimeException.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Hex {
    private static final ByteEncoder encoder = new HexByteEncoder();

    public static byte[] encode(byte[] rawData) {
        // The whole-array form needs non-null input, since it reads its length.
        return encode(rawData, 0, rawData.length);
    }

    public static byte[] encode(byte[] rawData, int offset, int length) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            encoder.encode(rawData, offset, length, baos);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return baos.toByteArray();
    }
}
