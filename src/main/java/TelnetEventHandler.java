/**
 * Logs each telnet callback at debug level for one session. Only a local option change with code
 * 31, negotiate about window size, takes action. It sends the display dimensions through
 * TelnetSession.sendWindowSize, using the session, container and view held since construction.
 */
class TelnetEventHandler implements TelnetListener {
  private final TelnetSession telnet;
  private final TerminalContainer container;
  private final TerminalView events;
  TelnetEventHandler(TelnetSession telnet, TerminalContainer container, TerminalView events) {
    this.telnet = telnet;
    this.container = container;
    this.events = events;
  }
  public void onConnecting() {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet connecting");
  }
  public void onConnected() {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet connected");
  }
  public void onDisconnected() {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet disconnected");
  }
  public void onEorReceived() {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet received EOR");
  }
  /**
   * Only the flag byte is logged; the request text is not.
   */
  public void onUnhandledRequest(byte flag, String line) {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet unhandeled request: " + flag);
  }
  public void onLocalFlagsChanged(byte flags) {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet local flags changed: " + flags);
    // The flags byte is compared as a single option code, so only the exact value 31 triggers the
    // size report.
    switch (flags) {
      // telnet option 31: negotiate about window size
      case 31:
        if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("sending display dimensions.");
        TelnetSession.sendWindowSize(telnet, container, events);
        break;
      // Any other option code is logged and otherwise ignored.
      default:
        if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("unhandeled local flag change: " + flags);
    }
  }
  public void onRemoteFlagsChanged(byte flags) {
    if (TelnetSession.getLog().isDebugEnabled()) TelnetSession.getLog().debug("telnet remote flags changed: " + flags);
  }
}
