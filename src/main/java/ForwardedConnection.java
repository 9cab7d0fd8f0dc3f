/**
 * A direct-tcpip channel opened through an SSH tunnel, kept with the tunnel and the bookmark it
 * was opened for.
 */
public class ForwardedConnection {

    private final PortForwardChannel channel;

    private final SshTunnel tunnel;

    private final Bookmark bookmark;

    public ForwardedConnection(PortForwardChannel channel, SshTunnel tunnel, Bookmark bookmark) {
        this.channel = channel;
        this.tunnel = tunnel;
        this.bookmark = bookmark;
    }
}
