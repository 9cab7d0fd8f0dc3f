import java.io.IOException;

/**
 * Base of the ASN.1 NULL value; subclasses write the contents.
 */
public abstract class NullObject extends Asn1Object2 {

    abstract void writeTo(DerOutputStream out) throws IOException;

    void encode(DerOutputStream out) throws IOException {
        writeTo(out);
    }

    boolean asn1Equals(Asn1Object o) {
        return o instanceof NullObject;
    }

    /**
     * Every NULL equals every other, so all of them share one constant hash code.
     */
    public int hashCode() {
        return -1;
    }

    public String toString() {
        return "NULL";
    }
}
