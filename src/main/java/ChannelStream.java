import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * One direction pair of a terminal session: decodes the remote output into chars and encodes
 * typed text, both with the bookmark's encoding. isOpen tells whether chars are waiting, so the
 * reader can flush its batch as soon as the remote side goes quiet.
 */
class ChannelStream {

    private final InputStream in;
    private final OutputStream out;
    private final Reader reader;
    private final String encoding;
    private boolean eof = false;

    ChannelStream(InputStream in, OutputStream out, String encoding) {
        this.in = in;
        this.out = out;
        String enc = encoding;
        Reader r = null;
        // null, empty or "NONE" use the platform default charset, as does a name the platform
        // rejects. encoding is then null, so write encodes with the same default the reader
        // decodes with.
        if (enc != null && enc.length() > 0 && !enc.equals("NONE")) {
            try {
                r = new InputStreamReader(in, enc);
            } catch (UnsupportedEncodingException e) {
                enc = null;
            }
        } else {
            enc = null;
        }
        if (r == null) {
            r = new InputStreamReader(in);
        }
        this.reader = r;
        this.encoding = enc;
    }

    /**
     * True while chars can be read without waiting.
     */
    public boolean isOpen() {
        // Once read has returned -1 this stays false.
        if (eof) {
            return false;
        }
        try {
            // ready covers chars the reader has already decoded; available covers bytes still
            // waiting to be decoded.
            return reader.ready() || in.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The next char, or -1 at the end of the stream.
     */
    public int read() throws IOException {
        int c = reader.read();
        if (c == -1) {
            eof = true;
        }
        return c;
    }

    public void write(String text) throws IOException {
        if (out == null) {
            throw new IOException("read-only channel");
        }
        byte[] bytes;
        if (encoding != null) {
            bytes = text.getBytes(encoding);
        } else {
            bytes = text.getBytes();
        }
        out.write(bytes);
        // Flushed on every call so typed text goes out at once.
        out.flush();
    }
}
