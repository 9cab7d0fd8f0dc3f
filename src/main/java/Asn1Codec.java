/**
 * Number encodings for the handshake.
 */
public class Asn1Codec {

    /**
     * The unsigned big-endian bytes of a non-negative number, without a leading zero byte.
     */
    public static byte[] encode(BigNumber value) {
        byte[] bytes = value.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set; e.g. 255 gives 00 FF,
        // returned as FF.
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return bytes;
    }
}
