/*
 * Holds an ASN.1 BIT STRING as a data array plus a count of unused trailing bits, and converts it
 * to and from DER contents octets. getInstance accepts an existing bit string, rebuilds one from
 * an octet string's contents, or unwraps a tagged object. encode prefixes the pad count to the
 * data and writes tag 3 through DerOutputStream. hashCode and asn1Equals both depend on the data
 * bytes and the pad count.
 */
import java.io.IOException;

/**
 * ASN.1 BIT STRING: the data bytes and the count of unused bits in the last byte.
 */
public class DerBitString extends Asn1Object2 {
    /**
     * The array is stored as passed in and getBytes returns that same array, so changes by a
     * caller show up in this object.
     */
    protected byte[] data;
    protected int padBits;

    public DerBitString(byte[] data, int padBits) {
        this.data = data;
        this.padBits = padBits;
    }

    public DerBitString(byte[] data) {
        this(data, 0);
    }

    /**
     * Builds from the contents octets: the pad count byte, then the data.
     */
    static DerBitString fromOctets(byte[] bytes) {
        if (bytes.length < 1) {
            throw new IllegalArgumentException("truncated BIT STRING detected");
        }
        // The first contents byte is the pad count and is taken as a signed byte without a range
        // check; for contents {0x03, 0xAB, 0xC0} padBits is 3 and data is {0xAB, 0xC0}.
        int padBits = bytes[0];
        byte[] data = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, data, 0, data.length);
        return new DerBitString(data, padBits);
    }

    public static DerBitString getInstance(Object obj) {
        // A null argument is returned as null rather than rejected.
        if (obj == null || obj instanceof DerBitString) {
            return (DerBitString) obj;
        }
        if (obj instanceof OctetStringValue) {
            return fromOctets(((OctetStringValue) obj).getOctets());
        }
        if (obj instanceof Asn1TaggedObject) {
            // Unwraps recursively, so nested tags are peeled until a bit string or an octet string
            // is reached.
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * @param obj the tagged object holding the bit string
     * @param explicit true if the object is explicitly tagged
     */
    public static DerBitString getInstance(Asn1TaggedObject obj, boolean explicit) {
        // Delegates to the one-argument getInstance on the inner object.
        return getInstance(obj.getObject());
    }

    public byte[] getBytes() {
        return data;
    }

    public int getPadBits() {
        return padBits;
    }

    void encode(DerOutputStream out) throws IOException {
        // The contents are the pad count followed by the data; data {0xAB} with padBits 1 gives
        // contents {0x01, 0xAB}, written as 03 02 01 AB.
        byte[] bytes = new byte[data.length + 1];
        bytes[0] = (byte) padBits;
        System.arraycopy(data, 0, bytes, 1, data.length);
        out.writeEncoded(3, bytes);
    }

    public int hashCode() {
        int value = 0;
        for (int i = 0; i != data.length; i++) {
            // Each byte is shifted by 0 to 3 bits depending on its position; data {1, 1} gives
            // (1<<0) ^ (1<<1) = 3, which is then XORed with padBits.
            value ^= (data[i] & 0xff) << (i % 4);
        }
        return value ^ padBits;
    }

    boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof DerBitString)) {
            return false;
        }
        DerBitString other = (DerBitString) o;
        // Two bit strings are equal only when the pad count, the length and every data byte match.
        if (padBits != other.padBits || data.length != other.data.length) {
            return false;
        }
        for (int i = 0; i != data.length; i++) {
            if (data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }
}
