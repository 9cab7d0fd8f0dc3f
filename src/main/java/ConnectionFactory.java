/**
 * Makes the connections to the server of a bookmark, directly or through the factory of a parent
 * hop (a proxy or gate) given at construction.
 */
public class ConnectionFactory {

    private final ConnectionFactory parent;

    private final Bookmark bookmark;

    public ConnectionFactory(ConnectionFactory parent, Bookmark bookmark) {
        this.parent = parent;
        this.bookmark = bookmark;
    }

    public Bookmark getBookmark() {
        return this.bookmark;
    }

    /**
     * The bookmark of this hop, under its other name.
     */
    public Bookmark getServerConfig() {
        return this.bookmark;
    }

    /**
     * The factory of the hop before this one, or null for a direct connection.
     */
    public ConnectionFactory getParent() {
        return this.parent;
    }

    /**
     * The proxy this hop connects through, or null.
     */
    public ConnectionFactory getProxy() {
        return this.parent;
    }

    /**
     * Opens the connection to this hop's server.
     */
    public SecureConnection connect(UserPrompt prompt) throws ConnectionException {
        throw new RuntimeException("GAP: ConnectionFactory.connect");
    }

    /**
     * Opens a new transport connection for a protocol layered on top of this hop.
     */
    public SecureConnection createConnection(UserPrompt prompt) throws ConnectionException {
        throw new RuntimeException("GAP: ConnectionFactory.createConnection");
    }

    public SecureConnection open(UserPrompt prompt) throws ConnectionException {
        throw new RuntimeException("GAP: ConnectionFactory.open");
    }

    public void close() {
        throw new RuntimeException("GAP: ConnectionFactory.close");
    }

    public void disconnect() {
        throw new RuntimeException("GAP: ConnectionFactory.disconnect");
    }

    public void shutdown() {
        throw new RuntimeException("GAP: ConnectionFactory.shutdown");
    }
}
