import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The SSH transport of one connection: version exchange, key exchange, host key check, user
 * authentication, then the packets of the channels opened on it.
 */
public class SshSession {

    private final SshConfig config;

    private Bookmark bookmark = null;

    private String host = null;

    private int port = 22;

    private String userName = null;

    private volatile boolean connected = false;

    private final Vector channels = new Vector(3);

    public SshSession(SshConfig config) {
        this.config = config;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConfig(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Runs the transport and authentication over the given streams; timeout comes from the
     * settings.
     */
    public void connect(InputStream in, OutputStream out, UserPrompt prompt, int timeout)
            throws ConnectionException, IOException {
        throw new RuntimeException("GAP: SshSession.connect");
    }

    public void disconnect() {
        throw new RuntimeException("GAP: SshSession.disconnect");
    }

    public boolean isConnected() {
        return connected;
    }

    public int getLocalPort() {
        throw new RuntimeException("GAP: SshSession.getLocalPort");
    }

    /**
     * Opens a channel of the type named as in Channel.createChannel ("shell", "sftp",
     * "direct-tcpip").
     */
    public Channel openChannel(String type) throws BaseException, ConnectionException, IOException {
        throw new RuntimeException("GAP: SshSession.openChannel");
    }

    void removeChannel(Channel channel) {
        channels.removeElement(channel);
    }

    /**
     * Writes one packet of the transport.
     */
    void write(PacketEncryptor packet) throws IOException {
        throw new RuntimeException("GAP: SshSession.write");
    }

    /**
     * Writes a channel data packet of length bytes, waiting for the remote window as needed.
     */
    void sendPacket(PacketEncryptor packet, Channel channel, int length) throws IOException {
        throw new RuntimeException("GAP: SshSession.sendPacket");
    }
}
