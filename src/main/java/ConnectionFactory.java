import java.util.Vector;

/**
 * Makes the connections to the server of a bookmark, directly or through the factory of a parent
 * hop (a proxy or gate) given at construction.
 */
public class ConnectionFactory {

    private final ConnectionFactory parent;

    private final Bookmark bookmark;

    /**
     * Every connection opened here is recorded so close can reach it.
     */
    private final Vector connections = new Vector(2);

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
        // Each call opens a new connection, as open does.
        return createConnection(prompt);
    }

    /**
     * Opens a new transport connection for a protocol layered on top of this hop: a socket to the
     * bookmark's host, or a path through the proxy or SSH gate of the parent hop.
     */
    public SecureConnection createConnection(UserPrompt prompt) throws ConnectionException {
        String host = this.bookmark.getProperty(Bookmark.KEY_HOST);
        // A missing or non-numeric port throws NumberFormatException, not ConnectionException.
        int port = Integer.parseInt(this.bookmark.getProperty(Bookmark.KEY_PORT));
        SecureConnection connection;
        if (this.parent == null) {
            connection = new SecureConnection(this.bookmark);
            try {
                connection.open(host, port, prompt);
            } catch (ConnectionException e) {
                // On a failed open the socket is closed before rethrowing, so no half-open
                // connection is recorded.
                connection.close();
                throw e;
            }
        } else {
            // The parent's type picks the path: SOCKS4A or SOCKS5 proxy, SSH gate, or otherwise an
            // HTTP tunnel.
            byte type = this.parent.getBookmark().getType().byteValue();
            if (type == Bookmark.PROXY_SOCKS4A.byteValue()) {
                connection = new SocksProxy(0, this.bookmark, this.parent, -1).connect(prompt);
            } else if (type == Bookmark.PROXY_SOCKS5.byteValue()) {
                connection = new SocksProxy(1, this.bookmark, this.parent, -1).connect(prompt);
            } else if (type == Bookmark.TYPE_SSH_GATE.byteValue()) {
                // An SSH gate parent must be an SshGateFactory, or this cast throws.
                connection = ((SshGateFactory) this.parent).forward(host, port, prompt);
            } else {
                connection = HttpConnection.openTunnel(this.parent, host, port, prompt);
            }
        }
        synchronized (this.connections) {
            this.connections.addElement(connection);
        }
        return connection;
    }

    public SecureConnection open(UserPrompt prompt) throws ConnectionException {
        return createConnection(prompt);
    }

    /**
     * Closes the connections made by this hop.
     */
    public void close() {
        synchronized (this.connections) {
            for (int i = 0; i < this.connections.size(); i++) {
                ((SecureConnection) this.connections.elementAt(i)).close();
            }
            // Emptied after closing, so a second close does nothing to these connections.
            this.connections.removeAllElements();
        }
    }

    public void disconnect() {
        close();
    }

    /**
     * Closes this hop and the hops before it.
     */
    public void shutdown() {
        // This hop's connections close first, then those of the hops before it.
        close();
        if (this.parent != null) {
            this.parent.shutdown();
        }
    }
}
