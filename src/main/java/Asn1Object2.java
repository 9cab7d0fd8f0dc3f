import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Abstract base of the ASN.1 value classes: equality goes through asn1Equals and DER encoding
 * through encode, which subclasses supply.
 */
public abstract class Asn1Object2 extends Asn1Object {

    /**
     * Decodes one DER object from the start of the given bytes.
     */
    public static Asn1Object2 fromByteArray(byte[] data) throws IOException {
        // Only the first object is read. Bytes after it are ignored, and empty input gives null.
        Asn1InputStream in = new Asn1InputStream(new ByteArrayInputStream(data));
        return in.readObject();
    }

    /**
     * Compares with any Encodable through its ASN.1 form, so a wrapper can equal the value it
     * wraps. Subclasses supply asn1Equals instead.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Encodable)) {
            return false;
        }
        Asn1Object other = ((Encodable) o).toAsn1Object();
        if (other == null) {
            return false;
        }
        return asn1Equals(other);
    }

    void encodeTo(DerOutputStream out) throws IOException {
        encode(out);
    }

    abstract boolean asn1Equals(Asn1Object other);

    abstract void encode(DerOutputStream out) throws IOException;
}
