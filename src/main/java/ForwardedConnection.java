import java.io.IOException;

/**
 * A direct-tcpip channel opened through an SSH tunnel, kept with the tunnel and the bookmark it
 * was opened for; used like a socket to the host that open names.
 */
public class ForwardedConnection extends SecureConnection {

    private final PortForwardChannel channel;

    private final SshTunnel tunnel;

    private final Bookmark bookmark;

    public ForwardedConnection(PortForwardChannel channel, SshTunnel tunnel, Bookmark bookmark) {
        super(bookmark);
        this.channel = channel;
        this.tunnel = tunnel;
        this.bookmark = bookmark;
    }

    /**
     * Asks the gate to connect to host and port.
     */
    public void open(String host, int port, UserPrompt ui) throws ConnectionException {
        // Host, port and opened are set before connecting, so they still hold when connect fails.
        this.host = host;
        this.port = port;
        this.opened = true;
        channel.setTarget(host, port);
        try {
            channel.connect();
            inputStream = channel.getInputStream();
            outputStream = channel.getOutputStream();
        } catch (BaseException e) {
            // Both failures are reported alike, with host:port and the cause.
            throw new ConnectionException(Messages.getInstance().getText(194), host + ":" + port, e);
        } catch (IOException e) {
            throw new ConnectionException(Messages.getInstance().getText(194), host + ":" + port, e);
        }
        // Only an open that got both streams is registered.
        register(this);
    }

    public synchronized void close() {
        // close marks the connection closed. disconnect only closes the channel and leaves closed
        // unset.
        closed = true;
        channel.close();
    }

    public synchronized void disconnect() {
        channel.close();
    }
}
