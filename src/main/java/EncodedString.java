import java.io.IOException;

/**
 * String stored as big-endian two byte characters.
 */
public class EncodedString extends Asn1Object2 implements Labeled {

    String value;

    /**
     * Decodes big-endian two byte characters.
     */
    public EncodedString(byte[] ucstr) {
        // Two bytes per char, high byte first, so 0x00 0x41 gives 'A'. An odd trailing byte is
        // dropped. Masking the low byte stops its sign bits from overwriting the high byte.
        char[] str;
        str = new char[ucstr.length / 2];
        for (int i = 0; i != str.length; i++)
            str[i] = (char)((ucstr[2 * i] << 8) | (ucstr[2 * i + 1] & 0xff));
        value = new String(str);
    }

    /**
     * return the java.lang.String representation of our internal buffer.
     */
    public String getLabel() {
        return value;
    }

    /**
     * return the java.lang.String representation of our internal buffer.
     */
    public String toString() {
        return value;
    }

    public int hashCode() {
        return getLabel().hashCode();
    }

    protected boolean asn1Equals(Asn1Object _other) {
        if (!(_other instanceof EncodedString))
            return (false);
        EncodedString other = (EncodedString)_other;
        return (getLabel().equals(other.getLabel()));
    }

    void encode(DerOutputStream out) throws IOException {
        char[] ca = value.toCharArray();
        byte[] b = new byte[ca.length * 2];
        for (int i = 0; i != ca.length; i++) {
            // The inverse of the constructor, high byte then low byte, so decoding and re-encoding
            // an even-length input returns the same bytes.
            b[2 * i] = (byte)(ca[i] >> 8);
            b[2 * i + 1] = (byte)ca[i];
        }
        out.writeEncoded(30, b);
    }
}
