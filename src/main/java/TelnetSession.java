/**
 * The telnet protocol of a terminal connection: option negotiation (echo, suppress go-ahead,
 * terminal type, NAWS) on top of the socket streams.
 */
class TelnetSession {

    private static final Logger log = Logger.getLogger(TelnetSession.class);

    static Logger getLog() {
        return log;
    }

    /**
     * Sends the size of the terminal view as a NAWS subnegotiation.
     */
    static void sendWindowSize(TelnetSession telnet, TerminalContainer container, TerminalView view) {
        throw new RuntimeException("GAP: TelnetSession.sendWindowSize");
    }
}
