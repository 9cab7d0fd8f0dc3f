/**
 * The KeyUsage extension value, a BIT STRING.
 */
public class KeyUsage extends DerBitString {

    /**
     * Returns a KeyUsage as is, turns an extension entry into its ASN.1 value and retries, and
     * otherwise reads a DER bit string and rewraps its bytes and pad bits.
     */
    public static KeyUsage getInstance(Object obj) {
        if (obj instanceof KeyUsage) {
            return (KeyUsage) obj;
        }
        if (obj instanceof ExtensionEntry) {
            return getInstance(ExtensionEntry.toAsn1((ExtensionEntry) obj));
        }
        DerBitString bits = DerBitString.getInstance(obj);
        return new KeyUsage(bits.getBytes(), bits.getPadBits());
    }

    public KeyUsage(byte[] data, int padBits) {
        super(data, padBits);
    }
}
