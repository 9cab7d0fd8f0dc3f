/*
 * Keeps the elements of a SEQUENCE in insertion order; subclasses add them through addObject and
 * supply encode. Equality compares the elements pairwise in their ASN.1 forms, and hashCode mixes
 * the size with each element's hash in order.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered ASN.1 collection (SEQUENCE).
 */
public abstract class Asn1Sequence extends Asn1Object2 {

    private Vector seq = new Vector();

    /**
     * Null returns null and a tagged object is unwrapped again through getObject, so [0] around a
     * SEQUENCE yields the sequence; any other type throws.
     */
    public static Asn1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof Asn1Sequence) {
            return (Asn1Sequence) obj;
        }
        if (obj instanceof Asn1TaggedObject) {
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    protected void addObject(Encodable obj) {
        seq.addElement(obj);
    }

    public Enumeration getObjects() {
        return seq.elements();
    }

    public Encodable getObjectAt(int index) {
        return (Encodable) seq.elementAt(index);
    }

    public int size() {
        return seq.size();
    }

    /**
     * The multiply by 17 makes order count: an empty sequence hashes to 0, one element with hash h
     * to 17 ^ h.
     */
    public int hashCode() {
        int hash = size();
        Enumeration e = getObjects();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            hash *= 17;
            if (o != null) {
                hash ^= o.hashCode();
            }
        }
        return hash;
    }

    boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof Asn1Sequence)) {
            return false;
        }
        Asn1Sequence other = (Asn1Sequence) o;
        if (size() != other.size()) {
            return false;
        }
        // A null element matches only a null at the same index.
        for (int i = 0; i < size(); i++) {
            Encodable a = getObjectAt(i);
            Encodable b = other.getObjectAt(i);
            if (a == null || b == null) {
                if (a != b) {
                    return false;
                }
            } else if (!a.toAsn1Object().equals(b.toAsn1Object())) {
                return false;
            }
        }
        return true;
    }

    abstract void encode(DerOutputStream out) throws IOException;

    public String toString() {
        return seq.toString();
    }
}
