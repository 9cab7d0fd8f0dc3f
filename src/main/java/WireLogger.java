/*
 * Turns bytes into readable debug log lines. Each byte from a stream is appended to a shared
 * buffer: CR and LF appear as escapes, printable ASCII is kept, and other bytes appear in hex.
 * Each LF closes a quoted line, which gets the direction prefix and goes to the logger at debug
 * level. logString converts a string to bytes and feeds them through one reusable ByteArrayInput,
 * guarded by that reader's lock.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility for logging input/output to Logger
 */

class WireLogger {

    public static WireLogger instance = new WireLogger(Logger.getLogger(WireLogger.class));

    /**
     * Points to the same object as instance when the class is initialised.
     */
    public static WireLogger defaultInstance = instance;

    private Logger logger;
    private StringBuffer buffer = new StringBuffer();

    private final ByteArrayInput inputBuffer = new ByteArrayInput(new byte[0]);

    private WireLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * logStream
     *
     * @param inputStream InputStream
     */
    private void logStream(String prefix, InputStream inputStream) throws IOException {
        // The shared buffer is not locked here; logBytes's lock on inputBuffer is what keeps
        // concurrent calls from interleaving.
        buffer.setLength(0);
        int b;
        while( (b = inputStream.read()) != -1) {
            if(b == '\r') {
                buffer.append("[\\r]");
            } else if(b == '\n') {
                buffer.append("[\\n]\"");
                buffer.insert(0, "\"");
                buffer.insert(0, prefix);
                if(this.logger.isDebugEnabled()) {
                    this.logger.debug(buffer.toString());
                }
                buffer.setLength(0);
            } else if(b >= 32 &&  b <= 127) {
                buffer.append( (char)b );
            } else {
                buffer.append("[0x");
                buffer.append(Integer.toHexString(b));
                buffer.append("]");
            }
        }
        // Bytes after the last LF are still logged as a final quoted line.
        if(buffer.length() > 0) {
            buffer.append("\"");
            buffer.insert(0, "\"");
            buffer.insert(0, prefix);
            if(this.logger.isDebugEnabled()) { if(this.logger.isDebugEnabled()) { this.logger.debug(buffer.toString()); } }
        }
    }

    public boolean isEnabled() {
        return this.logger.isDebugEnabled();
    }

    /**
     * logBytes
     *
     * @param buffer byte[]
     */
    private void logBytes(byte[] buffer) throws IOException {
        if(buffer == null) {
            throw new IllegalArgumentException("112");
        }
        synchronized(this.inputBuffer) {
            // The single reader is re-pointed at the new bytes under its own lock, so two calls
            // cannot swap it mid-read.
            this.inputBuffer.setBuffer( buffer );
            this.logStream("<< ", this.inputBuffer);
        }
    }

    /**
     * logString
     *
     * @param s String
     */
    public void logString(String s) throws IOException {
        if(s == null) {
            throw new IllegalArgumentException("112");
        }
        this.logBytes( ByteUtil.toBytes(s) );

    }
    
}
