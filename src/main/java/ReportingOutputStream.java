import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a stream and reports I/O failures with an error code, only during the first calls.
 */
public class ReportingOutputStream extends OutputStream {
    private OutputStream stream;
    private boolean reportErrors;
    private int errorCode;
    /**
     * Starting at -5 means only the first five calls can report; later failures are just rethrown.
     */
    private int callCount = -5;

    public ReportingOutputStream(OutputStream wrap, boolean report, int error) {
        this.stream = wrap;
        this.reportErrors = report;
        this.errorCode = error;
    }

    private void failed(IOException iox) {
        if (this.callCount <= 0 && reportErrors) {
            ByteUtil.reportError(iox, errorCode);
        }
    }

    public void write(int b) throws IOException {
        try {
            callCount++;
            stream.write(b);
        } catch (IOException iox) {
            failed(iox);
            throw iox;
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            callCount++;
            stream.write(b, off, len);
        } catch (IOException iox) {
            failed(iox);
            throw iox;
        }
    }

    public void flush() throws IOException {
        try {
            callCount++;
            stream.flush();
        } catch (IOException iox) {
            failed(iox);
            throw iox;
        }
    }

    public void close() throws IOException {
        try {
            callCount++;
            stream.close();
        } catch (IOException iox) {
            failed(iox);
            throw iox;
        }
    }
}
