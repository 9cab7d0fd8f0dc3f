/**
 * Telnet negotiation events.
 */
public interface TelnetListener {

    public void onConnecting();

    public void onConnected();

    public void onDisconnected();

    public void onEorReceived();

    /**
     * Receives the option byte, then "WILL", "DO" or the rest of the subnegotiation's text.
     */
    public void onUnhandledRequest(byte flag, String line);

    public void onLocalFlagsChanged(byte flags);

    public void onRemoteFlagsChanged(byte flags);
}
