/*
 * Forwards every write, flush and close to the wrapped stream unchanged; the bulk write is
 * overridden so arrays reach that stream in one call rather than byte by byte.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes everything written on to another stream.
 */
public class OutputAdapter extends OutputStream {
    private final OutputStream out;

    public OutputAdapter(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
