/**
 * Channel for a direct-tcpip forward, opened with the "direct-tcpip" channel type.
 */
public class PortForwardChannel extends Channel {

    PortForwardChannel() {
        channelType = ByteUtil.toBytes("direct-tcpip");
    }
}
