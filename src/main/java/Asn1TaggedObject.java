/*
 * Holds a context tag number, the wrapped value and two flags: explicit, meaning the inner value
 * keeps its own tag inside, and empty, which the decoder sets for a constructed tag with no
 * contents. Subclasses supply encode. Two tagged objects are equal only with the same tag number,
 * the same flags and equal inner ASN.1 forms.
 */
import java.io.IOException;

/**
 * An object preceded by a context tag [n], tagged explicitly or implicitly.
 */
public abstract class Asn1TaggedObject extends Asn1Object2 {
    int tagNo;
    boolean empty = false;
    boolean explicit = true;
    Encodable obj = null;

    /**
     * Explicitly tagged object.
     */
    public Asn1TaggedObject(int tagNo, Encodable obj) {
        this.explicit = true;
        this.tagNo = tagNo;
        this.obj = obj;
    }

    public Asn1TaggedObject(boolean explicit, int tagNo, Encodable obj) {
        if (obj instanceof ChannelSink) {
            // choice types are always tagged explicitly
            this.explicit = true;
        } else {
            this.explicit = explicit;
        }
        this.tagNo = tagNo;
        this.obj = obj;
    }

    public int getTagNo() {
        return tagNo;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * The tagged object in its ASN.1 form, or null if there is none.
     */
    public Asn1Object getObject() {
        // Returns the inner value's ASN.1 form, not the wrapper passed in.
        if (obj != null) {
            return obj.toAsn1Object();
        }
        return null;
    }

    public Asn1Object getWrapped() {
        return getObject();
    }

    boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof Asn1TaggedObject)) {
            return false;
        }
        Asn1TaggedObject other = (Asn1TaggedObject) o;
        // All three must match, so an explicit and an implicit [0] around the same value are
        // unequal.
        if (tagNo != other.tagNo || empty != other.empty || explicit != other.explicit) {
            return false;
        }
        if (obj == null) {
            return other.obj == null;
        }
        return other.obj != null && obj.toAsn1Object().equals(other.obj.toAsn1Object());
    }

    /**
     * Uses only the tag number and the inner value's hash; equal objects share both, so equal
     * objects hash alike.
     */
    public int hashCode() {
        int code = tagNo;
        if (obj != null) {
            code ^= obj.hashCode();
        }
        return code;
    }

    abstract void encode(DerOutputStream out) throws IOException;

    /**
     * Gives for example "[0]" followed by the inner value's text, or "[0]null" when there is none.
     */
    public String toString() {
        return "[" + tagNo + "]" + obj;
    }
}
