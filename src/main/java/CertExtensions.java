/*
 * Parses an ASN.1 sequence of extension entries into a table keyed by object identifier, and
 * writes them back out in the order they were read. The constructor fills both the Hashtable, used
 * by getExtension for lookup, and the Vector, which keeps the order of arrival for oids and
 * buildAsn1Object. getInstance accepts an existing instance, a sequence, or a tagged object whose
 * inner object it unwraps.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The certificate extensions: a sequence of (oid, critical, value) entries.
 */
public class CertExtensions extends Asn1Encodable {
    /** id-ce-keyUsage */
    public static final ObjectIdentifier KEY_USAGE = new ObjectIdentifier("2.5.29.15");

    private Hashtable extensions = new Hashtable();
    /**
     * Identifiers in the order read; a repeated identifier is added here twice while extensions
     * keeps only its last entry, so buildAsn1Object would write that last entry twice.
     */
    private Vector ordering = new Vector();

    public static CertExtensions getInstance(Asn1TaggedObject obj) {
        return getInstance(obj.getObject());
    }

    public static CertExtensions getInstance(Object obj) {
        // Null passes straight through as null, and an existing instance is returned unchanged.
        if (obj == null || obj instanceof CertExtensions) {
            return (CertExtensions) obj;
        }
        if (obj instanceof Asn1Sequence) {
            return new CertExtensions((Asn1Sequence) obj);
        }
        if (obj instanceof Asn1TaggedObject) {
            return getInstance(((Asn1TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public CertExtensions(Asn1Sequence seq) {
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements()) {
            Asn1Sequence s = Asn1Sequence.getInstance(e.nextElement());
            ObjectIdentifier oid = ObjectIdentifier.getInstance(s.getObjectAt(0));
            // Three elements means the critical flag is present (oid, boolean, octet string);
            // otherwise the value sits at index 1 and critical is taken as false.
            if (s.size() == 3) {
                extensions.put(oid, new ExtensionEntry(DerBoolean.getInstance(s.getObjectAt(1)),
                        OctetStringValue.getInstance(s.getObjectAt(2))));
            } else {
                extensions.put(oid, new ExtensionEntry(false, OctetStringValue.getInstance(s.getObjectAt(1))));
            }
            ordering.addElement(oid);
        }
    }

    public Enumeration oids() {
        return ordering.elements();
    }

    /**
     * @return the extension for the identifier, or null if there is none.
     */
    public ExtensionEntry getExtension(ObjectIdentifier oid) {
        return (ExtensionEntry) extensions.get(oid);
    }

    public Asn1Object buildAsn1Object() {
        DefaultStore vec = new DefaultStore();
        Enumeration e = ordering.elements();
        while (e.hasMoreElements()) {
            ObjectIdentifier oid = (ObjectIdentifier) e.nextElement();
            ExtensionEntry ext = (ExtensionEntry) extensions.get(oid);
            DefaultStore v = new DefaultStore();
            v.add(oid);
            // Critical false is left out, as DER omits a default value, so an entry parsed without
            // the flag is written back with two elements.
            if (ext.isCritical()) {
                v.add(DerBoolean.TRUE);
            }
            v.add(ext.getValue());
            vec.add(new DerSequence(v));
        }
        return new DerSequence(vec);
    }
}
