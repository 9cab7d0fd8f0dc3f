/**
 * Base of the channel requests (pty-req, shell, window-change): a request is built in init and
 * written to the session through sendRequest.
 */
abstract class ChannelRequest {

    /**
     * A request asks for no reply unless a subclass sets this.
     */
    private boolean waiting = false;

    protected SshSession session;

    protected Channel channel;

    /**
     * Keeps the session and channel that the request goes to; subclasses build and send the
     * packet after this.
     */
    public void init(SshSession session, Channel channel) throws Exception {
        this.session = session;
        this.channel = channel;
    }

    void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    /**
     * Whether the request asks the server for a reply (the want-reply flag).
     */
    boolean isWaiting() {
        return waiting;
    }

    /**
     * init must run first; before it session is null.
     */
    protected void sendRequest(PacketEncryptor packet) throws Exception {
        session.write(packet);
    }
}
