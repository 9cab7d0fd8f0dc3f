/*
 * Keeps the elements of an ASN.1 SET in a Vector, optionally reorders them into DER order by their
 * own encodings, and writes them with tag 0x31. hashCode and asn1Equals both walk the elements by
 * position, so they depend on the stored order. That is why sorting matters when two sets are
 * compared.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An unordered ASN.1 collection (SET), written in DER form.
 */
public class DerSet extends Asn1Object2 {

    /**
     * Stores the elements in insertion order until sort reorders them.
     */
    private Vector set = new Vector();

    public DerSet() {
    }

    public DerSet(Encodable obj) {
        set.addElement(obj);
    }

    /**
     * @param v the elements
     * @param needsSorting true to put the elements into DER order (by their encodings)
     */
    public DerSet(AbstractBase v, boolean needsSorting) {
        for (int i = 0; i != v.size(); i++) {
            set.addElement(v.get(i));
        }
        // Without sorting, the elements are encoded in the order they were given.
        if (needsSorting) {
            sort();
        }
    }

    /**
     * Appends without sorting; a caller that needs DER order must call sort afterwards.
     */
    protected void addObject(Encodable obj) {
        set.addElement(obj);
    }

    public Enumeration getObjects() {
        return set.elements();
    }

    public Encodable getObjectAt(int index) {
        return (Encodable) set.elementAt(index);
    }

    public int size() {
        return set.size();
    }

    private static byte[] encodingOf(Object o) {
        try {
            return DerOutputStream.toDer(o);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot encode object in set");
        }
    }

    /**
     * Compares bytes as unsigned values, so {0x80} sorts after {0x7F}. When one encoding is a
     * prefix of the other, the shorter counts as smaller or equal, so {0x02, 0x01} versus {0x02,
     * 0x01, 0x05} gives true.
     */
    private static boolean lessOrEqual(byte[] a, byte[] b) {
        int len = Math.min(a.length, b.length);
        for (int i = 0; i != len; i++) {
            if (a[i] != b[i]) {
                return (a[i] & 0xff) < (b[i] & 0xff);
            }
        }
        return len == a.length;
    }

    /**
     * Insertion sort by encoding, as DER requires for SET.
     */
    protected void sort() {
        // Each comparison encodes element j again. Equal encodings stop the shift, so their
        // relative order is kept.
        for (int i = 1; i < set.size(); i++) {
            Object cur = set.elementAt(i);
            byte[] curEnc = encodingOf(cur);
            int j = i - 1;
            while (j >= 0 && !lessOrEqual(encodingOf(set.elementAt(j)), curEnc)) {
                set.setElementAt(set.elementAt(j), j + 1);
                j--;
            }
            set.setElementAt(cur, j + 1);
        }
    }

    public int hashCode() {
        // Depends on order. A null element adds nothing but still triggers the multiply by 17.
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
        if (!(o instanceof DerSet)) {
            return false;
        }
        DerSet other = (DerSet) o;
        if (size() != other.size()) {
            return false;
        }
        // Compares element by element at the same positions, so equal sets stored in different
        // orders are unequal unless both were sorted.
        for (int i = 0; i < size(); i++) {
            if (!getObjectAt(i).toAsn1Object().equals(other.getObjectAt(i).toAsn1Object())) {
                return false;
            }
        }
        return true;
    }

    void encode(DerOutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DerOutputStream dOut = new DerOutputStream(bOut);
        Enumeration e = getObjects();
        while (e.hasMoreElements()) {
            dOut.writeObject(e.nextElement());
        }
        dOut.close();
        // constructed SET
        out.writeEncoded(0x31, bOut.toByteArray());
    }
}
