/*
 * Declares what one side of a TLS connection supplies: offered cipher suites, compression methods
 * and extensions, setters for the negotiated choices, record processing and encoding,
 * certificates, session parameters, and key-exchange creation from server DH parameters.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

interface TlsPeer
{

    void processAlert(TlsProtocolHandler tlsProtocolHandler);
    int[] getCipherSuites();
    short[] getCompressionMethods();
    Hashtable getExtensions();
    void processRecord(byte[] record);
    void setCipherSuite(int suite);
    void setCompressionMethod(short compressionMethod);
    void setSecure(boolean b)
            throws IOException;
    void setExtensions(Hashtable extensions);
    KeyExchange getCertificates()
            throws IOException;
    void setSupportedSignatures(short[] id, Vector supported);
    byte[] encodeRecord(byte[] record)
            throws IOException;
    SessionParameters getSession();
    ClientKeyShare createKeyExchange(ServerDhParams serverDHParams)
            throws IOException;
}
