/*
 * Wraps an input stream and feeds each byte a caller actually reads into signer.update, so the
 * signer covers exactly the data consumed through this stream.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes every byte it reads to a signer/verifier as well.
 */
public class HashingReader extends InputStream {
    private InputStream in;
    private Params signer;

    public HashingReader(InputStream in, Params signer) {
        this.in = in;
        this.signer = signer;
    }

    public int read() throws IOException {
        int b = in.read();
        // End of stream (-1) is returned but never fed to the signer.
        if (b >= 0) {
            signer.update(new byte[] { (byte) b }, 0, 1);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // Only the n bytes really read are passed on; a result of 0 or -1 adds nothing.
        if (n > 0) {
            signer.update(b, off, n);
        }
        return n;
    }

    public int available() throws IOException {
        return in.available();
    }
}
