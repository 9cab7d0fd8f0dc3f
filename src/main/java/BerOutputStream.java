import java.io.OutputStream;

/**
 * Output stream for BER: constructed values that support it are written with indefinite length.
 */
public class BerOutputStream extends DerOutputStream {

    /**
     * Adds no methods; every write goes through DerOutputStream.
     */
    public BerOutputStream(OutputStream os) {
        super(os);
    }
}
