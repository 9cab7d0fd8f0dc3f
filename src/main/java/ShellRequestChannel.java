/**
 * After the base init, builds and sends an SSH channel request asking the remote end to start a
 * shell.
 */
class ShellRequestChannel extends ChannelRequest {

    public void init(final SshSession con, final Channel out) throws Exception {
        super.init(con, out);
        
        PacketBuffer buf = new PacketBuffer();
        PacketEncryptor pw = new PacketEncryptor(buf);
        pw.rewindToBody();
        
        // channel request message
        buf.putByte((byte) 98);
        buf.putInt(out.getRemoteId());

        buf.putPrefixedBytes("shell".getBytes());

        // The want-reply byte is 1 when isWaiting is true, else 0.
        buf.putByte((byte) (isWaiting() ? 1 : 0));

        sendRequest(pw);

    }

}
