import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TLS 1.0 client over a pair of streams: runs the handshake with the server named at
 * construction, verifies its certificate through the connection, then carries application data in
 * records.
 */
public class TlsProtocolHandler {
    private InputStream rawInput;
    private OutputStream rawOutput;
    private String peerHost;
    private Connection verifier = null;
    private HandshakeParams securityParameters = new HandshakeParams();
    private OutputStream tlsOutput = null;
    private boolean closed = false;

    public TlsProtocolHandler(InputStream input, OutputStream output, String peerHost) {
        this.rawInput = input;
        this.rawOutput = output;
        this.peerHost = peerHost;
    }

    /**
     * Runs the client handshake; the verifier checks the server's certificate chain.
     */
    public void connect(Connection verifier) throws IOException {
        this.verifier = verifier;
        throw new RuntimeException("GAP: TlsProtocolHandler.connect");
    }

    /**
     * @return the host name the connection was made to, for the certificate check.
     */
    public String getPeerHost() {
        return peerHost;
    }

    public HandshakeParams getSecurityParameters() {
        return securityParameters;
    }

    public Encryptor getRandom() {
        throw new RuntimeException("GAP: TlsProtocolHandler.getRandom");
    }

    /**
     * Decrypted application data.
     */
    public InputStream getInputStream() {
        throw new RuntimeException("GAP: TlsProtocolHandler.getInputStream");
    }

    /**
     * Application data written here goes out in records.
     */
    public OutputStream getOutputStream() {
        if (tlsOutput == null) {
            tlsOutput = new ByteSinkStream(this);
        }
        return tlsOutput;
    }

    /**
     * Sends application data as one or more records.
     */
    public void write(byte[] buf, int offset, int len) throws IOException {
        throw new RuntimeException("GAP: TlsProtocolHandler.write");
    }

    public void flush() throws IOException {
        rawOutput.flush();
    }

    /**
     * Sends an alert record.
     */
    public void sendAlert(short alertLevel, short alertDescription) throws IOException {
        throw new RuntimeException("GAP: TlsProtocolHandler.sendAlert");
    }

    /**
     * Sends the alert, closes the connection and throws.
     */
    public void failWithError(short alertLevel, short alertDescription) throws IOException {
        throw new RuntimeException("GAP: TlsProtocolHandler.failWithError");
    }

    /**
     * Sends close_notify and closes the underlying streams.
     */
    public void close() throws IOException {
        throw new RuntimeException("GAP: TlsProtocolHandler.close");
    }
}
