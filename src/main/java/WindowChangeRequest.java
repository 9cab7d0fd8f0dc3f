class WindowChangeRequest extends ChannelRequest {
    int cols;
    int rows;
    int pixelWidth;
    int pixelHeight;

    /**
     * Used until setSize() is called: 80 columns by 24 lines, 640 by 480 pixels.
     */
    WindowChangeRequest() {
        cols = 80;
        rows = 24;
        pixelWidth = 640;
        pixelHeight = 480;
    }

    /***************************************************************************
     * set new screen size.
     * 
     * @param columns
     *            count of columns
     * @param lines
     *            count of lines.
     * @param width
     *            screen width
     * @param height
     *            screen height
     */
    void setSize(int columns, int lines, int width, int height) {
        cols = columns;
        rows = lines;
        pixelWidth = width;
        pixelHeight = height;
    }

    public void init(SshSession session, Channel channel) throws Exception {
        super.init(session, channel);
        PacketBuffer packet = new PacketBuffer();
        PacketEncryptor packetWriter = new PacketEncryptor(packet);
        packetWriter.rewindToBody();

        // simply send size parameters.
        packet.putByte((byte) 98);
        // Field order follows the SSH "window-change" channel request: recipient channel, request
        // name, reply flag, columns, rows, pixel width, pixel height.
        packet.putInt(channel.getRemoteId());
        packet.putPrefixedBytes(ByteUtil.toBytes("window-change"));
        packet.putByte((byte) 0); // reply flag
        packet.putInt(cols);
        packet.putInt(rows);
        packet.putInt(pixelWidth);
        packet.putInt(pixelHeight);

        sendRequest(packetWriter);
    }
}
