/*
 * Builds a BER constructed OCTET STRING. The constructor joins the octets of every part for the
 * superclass. encode writes the parts separately with indefinite length to BER streams, and one
 * primitive string otherwise.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An octet string made of several octet string parts (BER constructed form).
 */
public class SequenceValue extends OctetStringValue {

    private Vector parts;

    public SequenceValue(Vector parts) {
        super(join(parts));
        this.parts = parts;
    }

    private static byte[] join(Vector parts) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        for (int i = 0; i != parts.size(); i++) {
            Object o = parts.elementAt(i);
            if (!(o instanceof OctetStringValue)) {
                // Rejects any element that is not an OctetStringValue, naming its class.
                throw new IllegalArgumentException(o.getClass().getName() + " found in input should only contain octet strings");
            }
            byte[] b = ((OctetStringValue) o).getOctets();
            bOut.write(b, 0, b.length);
        }
        return bOut.toByteArray();
    }

    void encode(DerOutputStream out) throws IOException {
        if (out instanceof BerOutputStream || out instanceof Asn1OutputStream) {
            // constructed OCTET STRING with indefinite length
            out.write(0x24);
            out.write(0x80);
            for (int i = 0; i != parts.size(); i++) {
                out.writeObject(parts.elementAt(i));
            }
            // These two zero octets are the end-of-contents marker that the indefinite length
            // announced by 0x80 requires.
            out.write(0);
            out.write(0);
        } else {
            // Other streams get the joined octets as one primitive string with tag 4.
            out.writeEncoded(4, octets);
        }
    }
}
