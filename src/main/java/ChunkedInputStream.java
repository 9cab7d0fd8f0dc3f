import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an HTTP chunked body: hex size line, data, CRLF, ending with a zero size chunk and the
 * trailer lines.
 */
public class ChunkedInputStream extends InputStream {
    private InputStream in;
    private UserPrompt prompt;
    private int chunkRemaining = 0;
    private boolean eof = false;
    private boolean started = false;

    public ChunkedInputStream(InputStream in, UserPrompt prompt) {
        this.in = in;
        this.prompt = prompt;
    }

    /**
     * CR is dropped wherever it occurs and LF ends the line. A last line without LF is returned as
     * is; end of stream before any character throws.
     */
    private String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        if (b < 0 && sb.length() == 0) {
            throw new EOFException("chunked stream ended unexpectedly");
        }
        return sb.toString();
    }

    private void nextChunk() throws IOException {
        // Only the first size line has no CRLF from earlier data before it.
        if (started) {
            // CRLF after the previous chunk's data
            readLine();
        }
        started = true;
        String line = readLine().trim();
        // Chunk extensions after ';' are ignored.
        int ext = line.indexOf(';');
        if (ext >= 0) {
            line = line.substring(0, ext).trim();
        }
        try {
            // Hex size, e.g. "1a" is 26 bytes; sizes above Integer.MAX_VALUE fail here.
            chunkRemaining = Integer.parseInt(line, 16);
        } catch (NumberFormatException e) {
            throw new IOException("bad chunk size: " + line);
        }
        if (chunkRemaining == 0) {
            eof = true;
            // trailer lines up to the empty line
            while (readLine().length() > 0) {
            }
        }
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return n < 0 ? -1 : (b[0] & 0xff);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (eof) {
            return -1;
        }
        if (chunkRemaining == 0) {
            nextChunk();
            if (eof) {
                return -1;
            }
        }
        // Never reads past the current chunk, so its trailing CRLF stays for nextChunk.
        int n = in.read(b, off, Math.min(len, chunkRemaining));
        if (n < 0) {
            throw new EOFException("chunked stream ended unexpectedly");
        }
        chunkRemaining -= n;
        return n;
    }

    public int available() throws IOException {
        if (eof) {
            return 0;
        }
        // Counts only bytes of the current chunk.
        return Math.min(in.available(), chunkRemaining);
    }

    /**
     * Reads the rest of the body so the connection is positioned at the next response; the
     * underlying stream stays open.
     */
    public void close() throws IOException {
        byte[] dump = new byte[512];
        // Drains through the zero chunk and its trailer; in itself is never closed.
        while (read(dump, 0, dump.length) >= 0) {
        }
    }
}
