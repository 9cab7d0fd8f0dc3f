/*
 * Builds an ASN.1 SEQUENCE from a single element or from an AbstractBase list, keeping the
 * elements in their given order. encode writes each element into a memory buffer, then emits tag
 * 0x30, the length and that buffer.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A SEQUENCE written in DER form.
 */
public class DerSequence extends Asn1Sequence {

    /**
     * create an empty sequence
     */
    public DerSequence() {
    }

    public DerSequence(Encodable obj) {
        addObject(obj);
    }

    public DerSequence(AbstractBase v) {
        for (int i = 0; i != v.size(); i++) {
            // Elements are added in index order, which is also the order in which they are
            // encoded.
            addObject(v.get(i));
        }
    }

    void encode(DerOutputStream out) throws IOException {
        // The elements are first written into memory, because the DER length must be known before
        // the contents are written.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DerOutputStream dOut = new DerOutputStream(bOut);
        Enumeration e = getObjects();
        while (e.hasMoreElements()) {
            dOut.writeObject(e.nextElement());
        }
        dOut.close();
        // constructed SEQUENCE
        out.writeEncoded(0x30, bOut.toByteArray());
    }
}
