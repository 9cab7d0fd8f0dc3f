/**
 * An open connection: closes, tells whether it is still connecting, gives the file system it
 * serves, and verifies a TLS server's certificate chain.
 */
public interface Connection {
    void close();

    boolean isConnecting();

    AbstractFileSystem getFileSystem();

    /**
     * @param certificates the server's certificate chain
     * @param host the host name the connection was made to
     * @return true if the chain is accepted
     */
    boolean verifyServerCertificate(Certificate[] certificates, String host);
}
