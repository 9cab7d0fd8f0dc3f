/**
 * Builds and sends a pty-req channel request for the channel passed to init. It defaults to a
 * vt100 terminal of 80 by 24 characters and 640 by 480 pixels with empty terminal modes, unless
 * the package-private setters change these first. init must run after those setters. It writes the
 * message type, remote channel id, request name and a want-reply flag from isWaiting, then the
 * terminal fields in that order, and hands the packet to sendRequest.
 */
public class PtyRequestMessage extends ChannelRequest {

    private String termType = "vt100";
    private int columns = 80;
    private int rows = 24;
    private int pixelWidth = 640;
    private int pixelHeight = 480;
    private byte[] termModes = "".getBytes();

    void setTermType(String termType) {
        this.termType = termType;
    }

    void setTermModes(byte[] termModes) {
        this.termModes = termModes;
    }

    void setTerminalSize(int columns, int rows, int pixelWidth, int pixelHeight) {
        this.columns = columns;
        this.rows = rows;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    public void init(SshSession session, Channel ch) throws Exception {
        super.init(session, ch);

        final PacketBuffer buf = new PacketBuffer();
        final PacketEncryptor packet = new PacketEncryptor(buf);
        packet.rewindToBody();
        buf.putByte((byte) 98); // SSH_MSG_CHANNEL_REQUEST
        buf.putInt(ch.getRemoteId());
        buf.putPrefixedBytes("pty-req".getBytes());
        buf.putByte((byte) (isWaiting() ? 1 : 0));
        buf.putPrefixedBytes(termType.getBytes());
        buf.putInt(columns);
        buf.putInt(rows);
        buf.putInt(pixelWidth);
        buf.putInt(pixelHeight);
        buf.putPrefixedBytes(termModes);

        sendRequest(packet);
    }
}
