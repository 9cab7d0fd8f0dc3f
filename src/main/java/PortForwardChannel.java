/**
 * Channel for a direct-tcpip forward, opened with the "direct-tcpip" channel type.
 */
public class PortForwardChannel extends Channel {

    private String host = null;

    private int port = 0;

    PortForwardChannel() {
        channelType = ByteUtil.toBytes("direct-tcpip");
    }

    void setTarget(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The host and port to connect to, then the originator's address.
     */
    void putOpenFields(PacketBuffer buf) {
        // RFC 4254 order: host to connect to, its port, then the originator's address and port.
        buf.putPrefixedBytes(ByteUtil.toBytes(host));
        buf.putInt(port);
        buf.putPrefixedBytes(ByteUtil.toBytes("127.0.0.1"));
        buf.putInt(0);
    }
}
