/**
 * The hop of an SSH gate bookmark: the servers after it are reached through direct-tcpip channels
 * of one SSH session to the gate.
 */
public class SshGateFactory extends ConnectionFactory {

    private SshTunnel tunnel = null;

    public SshGateFactory(ConnectionFactory parent, Bookmark bookmark) {
        super(parent, bookmark);
    }

    /**
     * A connection to host and port, opened by the gate.
     */
    synchronized SecureConnection forward(String host, int port, UserPrompt prompt)
            throws ConnectionException {
        // Created on the first forward and reused; each forward opens a new direct-tcpip channel
        // on the same session.
        if (tunnel == null) {
            tunnel = new SshTunnel(getBookmark(), this);
        }
        ForwardedConnection connection = tunnel.openDirectTcpip(prompt);
        connection.open(host, port, prompt);
        return connection;
    }

    public synchronized void close() {
        super.close();
        if (tunnel != null) {
            tunnel.disconnect();
            // Cleared so a forward after close builds a new tunnel.
            tunnel = null;
        }
    }
}
