import java.io.OutputStream;

/**
 * General ASN.1 output stream; like BER, sets are written with indefinite length.
 */
public class Asn1OutputStream extends DerOutputStream {

    /**
     * Adds no methods; every write goes through DerOutputStream.
     */
    public Asn1OutputStream(OutputStream os) {
        super(os);
    }
}
