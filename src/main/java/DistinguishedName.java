/*
 * Wraps an ASN.1 sequence of relative names and turns it into text; getInstance accepts a name, a
 * sequence or a tagged wrapper of either, and toString walks each set of pairs in order, writing
 * well-known attribute types as short symbols and any other type as its dotted identifier.
 */
import java.util.Enumeration;

/**
 * An X.500 name: a sequence of sets of (type, value) pairs. toString gives "CN=..., O=..." in
 * encoded order.
 */
public class DistinguishedName extends Asn1Encodable implements OidConstants {
    private Asn1Sequence seq;

    public static DistinguishedName getInstance(Object obj) {
        // A null argument is returned as null rather than rejected.
        if (obj == null || obj instanceof DistinguishedName) {
            return (DistinguishedName) obj;
        }
        if (obj instanceof Asn1Sequence) {
            return new DistinguishedName((Asn1Sequence) obj);
        }
        if (obj instanceof Asn1TaggedObject) {
            // The tagged wrapper is removed and its content is checked again by the same rules.
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public DistinguishedName(Asn1Sequence seq) {
        this.seq = seq;
    }

    private static String symbolOf(ObjectIdentifier oid) {
        if (oid.equals(commonName)) {
            return "CN";
        } else if (oid.equals(countryName)) {
            return "C";
        } else if (oid.equals(localityName)) {
            return "L";
        } else if (oid.equals(stateOrProvinceName)) {
            return "ST";
        } else if (oid.equals(organizationName)) {
            return "O";
        } else if (oid.equals(organizationalUnitName)) {
            return "OU";
        }
        return oid.getId();
    }

    private static String valueOf(Object value) {
        if (value instanceof Labeled) {
            return ((Labeled) value).getLabel();
        }
        return String.valueOf(value);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        Enumeration rdns = seq.getObjects();
        while (rdns.hasMoreElements()) {
            Object rdn = rdns.nextElement();
            Enumeration pairs;
            // Each relative name may arrive as a set or as a sequence; any other element is
            // skipped.
            if (rdn instanceof DerSet) {
                pairs = ((DerSet) rdn).getObjects();
            } else if (rdn instanceof Asn1Sequence) {
                pairs = ((Asn1Sequence) rdn).getObjects();
            } else {
                continue;
            }
            while (pairs.hasMoreElements()) {
                Object pair = pairs.nextElement();
                // Pairs with fewer than two elements are skipped without error.
                if (!(pair instanceof Asn1Sequence) || ((Asn1Sequence) pair).size() < 2) {
                    continue;
                }
                Asn1Sequence p = (Asn1Sequence) pair;
                // Pairs from the same set are joined like separate names, giving "CN=a, O=b"
                // either way.
                if (buf.length() > 0) {
                    buf.append(", ");
                }
                buf.append(symbolOf(ObjectIdentifier.getInstance(p.getObjectAt(0))));
                buf.append('=');
                buf.append(valueOf(p.getObjectAt(1)));
            }
        }
        return buf.toString();
    }

    public Asn1Object buildAsn1Object() {
        // The wrapped sequence itself is returned, so encoding gives back exactly what was read.
        return seq;
    }
}
