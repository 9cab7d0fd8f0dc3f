import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The telnet protocol of a terminal connection: option negotiation (echo, suppress go-ahead,
 * terminal type, NAWS, EOR) on top of the socket streams. Read as an InputStream it gives the
 * data the server sends, with the commands taken out; getOutputStream doubles IAC in typed data.
 */
class TelnetSession extends InputStream implements Connection, ServerCaps {

    private static final Logger log = Logger.getLogger(TelnetSession.class);

    static final int IAC = 255;
    static final int DONT = 254;
    static final int DO = 253;
    static final int WONT = 252;
    static final int WILL = 251;
    static final int SB = 250;
    static final int SE = 240;
    static final int EOR = 239;

    static final int OPT_ECHO = 1;
    static final int OPT_SGA = 3;
    static final int OPT_TTYPE = 24;
    static final int OPT_EOR = 25;
    static final int OPT_NAWS = 31;

    // parser states
    private static final int DATA = 0;
    private static final int COMMAND = 1;
    private static final int OPTION = 2;
    private static final int SUB = 3;
    private static final int SUB_IAC = 4;

    private final AbstractFileSystem fileSystem;
    private final SecureConnection socket;
    private final InputStream in;
    private final OutputStream out;
    private TelnetListener listener;

    /**
     * Indexed by option byte. local means this side has agreed to do the option, remote means the
     * server does it.
     */
    private final boolean[] local = new boolean[256];
    private final boolean[] remote = new boolean[256];

    private final byte[] raw = new byte[2048];
    /**
     * Decoded data waits between dataStart and dataEnd. The buffer doubles when it is full.
     */
    private byte[] data = new byte[4096];
    private int dataStart;
    private int dataEnd;
    private int state = DATA;
    private int command;
    /**
     * Holds the option byte, then its parameters, until IAC SE.
     */
    private final StringBuffer sub = new StringBuffer();
    private boolean eof;
    private boolean connected;
    private boolean closed;

    /**
     * @param fileSystem the terminal bookmark's file system
     * @param socket the connection the streams belong to, closed with the session (null when the
     * streams are all there is)
     */
    TelnetSession(AbstractFileSystem fileSystem, SecureConnection socket, InputStream in, OutputStream out) {
        this.fileSystem = fileSystem;
        this.socket = socket;
        this.in = in;
        this.out = out;
    }

    static Logger getLog() {
        return log;
    }

    public void setListener(TelnetListener listener) {
        this.listener = listener;
        // The listener must not be null, since it is told onConnecting at once.
        listener.onConnecting();
    }

    /**
     * Sends the size of the terminal view as a NAWS subnegotiation.
     */
    static void sendWindowSize(TelnetSession telnet, TerminalContainer container, TerminalView view) {
        try {
            telnet.resize(view.getColumns(), view.getRows(), view.getWidth(), view.getHeight());
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                log.errorCause("failed to send window size.", e);
            }
        }
    }

    /**
     * Sends the window size while the server has asked for NAWS.
     */
    public void resize(int columns, int rows, int width, int height) throws IOException {
        // Only true after the server's DO NAWS. Sizes sent before that are dropped, not kept for
        // later.
        if (!local[OPT_NAWS]) {
            return;
        }
        byte[] b = new byte[]{(byte) IAC, (byte) SB, (byte) OPT_NAWS, 0, 0, 0, 0, (byte) IAC, (byte) SE};
        // Big-endian 16-bit pairs: 300 columns and 24 rows give 1, 44, 0, 24.
        int[] size = new int[]{columns >> 8, columns, rows >> 8, rows};
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        sb.write(b, 0, 3);
        for (int i = 0; i < 4; i++) {
            sb.write(size[i] & 255);
            // a size byte of 255 is doubled like any IAC in a subnegotiation
            if ((size[i] & 255) == IAC) {
                sb.write(IAC);
            }
        }
        // Only the first three and the last two bytes of b are used; its four zeros stand for the
        // size.
        sb.write(b, 7, 2);
        send(sb.toByteArray());
    }

    public boolean supportsClone() {
        return false;
    }

    // ---- Connection -----------------------------------------------------------------------------

    public void close() {
        // A second close does nothing, so the listener hears onDisconnected once.
        if (closed) {
            return;
        }
        closed = true;
        try {
            in.close();
        } catch (IOException e) {
        }
        try {
            out.close();
        } catch (IOException e) {
        }
        if (socket != null) {
            socket.close();
        }
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * True while the server may still send: the terminal waits on a quiet session as long as this
     * holds. It asks only when nothing is waiting, so this waits for the next bytes and so sees
     * the end of the stream.
     */
    public synchronized boolean isConnecting() {
        try {
            if (!eof && !closed && dataStart == dataEnd) {
                // This can block until the server sends or the stream ends.
                fill(true);
            }
        } catch (IOException e) {
            // A failed read counts as the end of the stream.
            eof = true;
        }
        return !eof && !closed;
    }

    public AbstractFileSystem getFileSystem() {
        return fileSystem;
    }

    public boolean verifyServerCertificate(Certificate[] certificates, String host) {
        return false;
    }

    // ---- the data side --------------------------------------------------------------------------

    public synchronized int read() throws IOException {
        // A loop, because a fill may bring only commands and no data.
        while (dataStart == dataEnd) {
            if (eof) {
                return -1;
            }
            fill(true);
        }
        return data[dataStart++] & 255;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        // Returns at once for an empty request, without waiting for the server.
        if (len == 0) {
            return 0;
        }
        while (dataStart == dataEnd) {
            if (eof) {
                return -1;
            }
            fill(true);
        }
        int n = Math.min(len, dataEnd - dataStart);
        System.arraycopy(data, dataStart, b, off, n);
        dataStart += n;
        return n;
    }

    /**
     * The data bytes ready; commands that have arrived are handled first, so a reader never waits
     * on bytes that turn out to be negotiation only.
     */
    public synchronized int available() throws IOException {
        // Reads only what has already arrived. The result can still be 0 when those bytes were all
        // commands.
        if (!eof && dataStart == dataEnd && in.available() > 0) {
            fill(false);
        }
        return dataEnd - dataStart;
    }

    /**
     * The stream for typed text: IAC bytes are doubled.
     */
    public OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                // A single byte goes through the same escaping as an array.
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                ByteArrayOutputStream escaped = new ByteArrayOutputStream();
                // Each 255 is sent as 255 255, so the server does not take it for a command.
                for (int i = off; i < off + len; i++) {
                    escaped.write(b[i] & 255);
                    if ((b[i] & 255) == IAC) {
                        escaped.write(IAC);
                    }
                }
                send(escaped.toByteArray());
            }

            public void flush() throws IOException {
                out.flush();
            }

            // Closing the typed stream ends the whole session.
            public void close() {
                TelnetSession.this.close();
            }
        };
    }

    private void fill(boolean block) throws IOException {
        // The non-blocking read is asked for no more than in.available() reports.
        int n = block ? raw.length : Math.min(raw.length, in.available());
        n = in.read(raw, 0, n);
        if (n < 0) {
            eof = true;
            return;
        }
        // onConnected fires on the first bytes received, not when the socket opens.
        if (!connected && n > 0) {
            connected = true;
            if (listener != null) {
                listener.onConnected();
            }
        }
        // Once everything has been read, the buffer restarts at 0 so that it does not grow for
        // nothing.
        if (dataStart == dataEnd) {
            dataStart = 0;
            dataEnd = 0;
        }
        for (int i = 0; i < n; i++) {
            // The parser state carries over between fills, so a command split over two reads is
            // still decoded.
            receive(raw[i] & 255);
        }
    }

    private void receive(int b) throws IOException {
        switch (state) {
            case DATA:
                if (b == IAC) {
                    state = COMMAND;
                } else if (b != 0) {
                    // NUL only pads a bare CR
                    addData(b);
                }
                break;
            case COMMAND:
                // Back to data first; the branches below set another state where one is needed.
                state = DATA;
                if (b == IAC) {
                    // IAC IAC is one data byte of 255.
                    addData(b);
                } else if (b >= WILL && b <= DONT) {
                    command = b;
                    state = OPTION;
                } else if (b == SB) {
                    sub.setLength(0);
                    state = SUB;
                } else if (b == EOR) {
                    if (listener != null) {
                        listener.onEorReceived();
                    }
                }
                // GA, NOP and the other commands need nothing
                break;
            case OPTION:
                state = DATA;
                negotiate(command, b);
                break;
            case SUB:
                if (b == IAC) {
                    state = SUB_IAC;
                } else if (sub.length() < 512) {
                    sub.append((char) b);
                }
                break;
            case SUB_IAC:
                if (b == SE) {
                    state = DATA;
                    subnegotiation();
                } else {
                    // IAC IAC inside a subnegotiation adds one 255 byte.
                    sub.append((char) b);
                    state = SUB;
                }
                break;
            default:
                state = DATA;
        }
    }

    private void addData(int b) {
        if (dataEnd == data.length) {
            // The unread bytes move to the front of a buffer twice the size, for example from 4096
            // to 8192.
            byte[] bigger = new byte[data.length * 2];
            System.arraycopy(data, dataStart, bigger, 0, dataEnd - dataStart);
            dataEnd -= dataStart;
            dataStart = 0;
            data = bigger;
        }
        data[dataEnd++] = (byte) b;
    }

    /**
     * Answers a request only when it changes the option's state, so the two sides never loop.
     * The server may echo, suppress go-ahead and send EOR; this side sends its terminal type and
     * window size and suppresses go-ahead.
     */
    private void negotiate(int cmd, int option) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("telnet received " + cmd + " " + option);
        }
        boolean supported;
        switch (cmd) {
            case WILL:
                supported = option == OPT_ECHO || option == OPT_SGA || option == OPT_EOR;
                // Refused options never become true, so every WILL for one is answered with DONT.
                if (supported && !remote[option]) {
                    remote[option] = true;
                    sendCommand(DO, option);
                    if (listener != null) {
                        listener.onRemoteFlagsChanged((byte) option);
                    }
                } else if (!supported) {
                    sendCommand(DONT, option);
                    if (listener != null) {
                        listener.onUnhandledRequest((byte) option, "WILL");
                    }
                }
                break;
            case WONT:
                // WONT for an option that is already off is ignored, so no answer goes back.
                if (remote[option]) {
                    remote[option] = false;
                    sendCommand(DONT, option);
                    if (listener != null) {
                        listener.onRemoteFlagsChanged((byte) option);
                    }
                }
                break;
            case DO:
                supported = option == OPT_TTYPE || option == OPT_NAWS || option == OPT_SGA;
                if (supported && !local[option]) {
                    local[option] = true;
                    sendCommand(WILL, option);
                    if (listener != null) {
                        listener.onLocalFlagsChanged((byte) option);
                    }
                } else if (!supported) {
                    sendCommand(WONT, option);
                    if (listener != null) {
                        listener.onUnhandledRequest((byte) option, "DO");
                    }
                }
                break;
            case DONT:
                if (local[option]) {
                    local[option] = false;
                    sendCommand(WONT, option);
                    if (listener != null) {
                        listener.onLocalFlagsChanged((byte) option);
                    }
                }
                break;
            default:
        }
    }

    private void subnegotiation() throws IOException {
        String s = sub.toString();
        // TTYPE SEND (1) is answered with TTYPE IS (0) and the terminal type
        if (s.length() >= 2 && s.charAt(0) == OPT_TTYPE && s.charAt(1) == 1) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(new byte[]{(byte) IAC, (byte) SB, (byte) OPT_TTYPE, 0}, 0, 4);
            byte[] type = "VT100".getBytes();
            b.write(type, 0, type.length);
            b.write(new byte[]{(byte) IAC, (byte) SE}, 0, 2);
            send(b.toByteArray());
        } else if (listener != null && s.length() > 0) {
            // Any other subnegotiation goes to the listener as its option byte and the remaining
            // data.
            listener.onUnhandledRequest((byte) s.charAt(0), s.substring(1));
        }
    }

    private void sendCommand(int cmd, int option) throws IOException {
        send(new byte[]{(byte) IAC, (byte) cmd, (byte) option});
    }

    private void send(byte[] bytes) throws IOException {
        // Locks on out so that a negotiation reply from the reading thread and typed text do not
        // interleave.
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }
}
