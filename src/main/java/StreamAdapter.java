/*
 * Adapts a file system's read calls to an InputStream. The first read opens the entry at offset 0
 * through openRead, each read pulls bytes through readBytes, and close calls finish. The opened
 * and closed flags order these calls: openRead runs at most once, finish runs only after a
 * successful open and only once, and any read after close throws. Connection errors reach the
 * caller as IOException.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file of a file system as an input stream: opens it for reading on the first read and
 * finishes the read on close.
 */
public class StreamAdapter extends InputStream {

    private final AbstractFileSystem owner;

    private final FileEntry file;

    private final AbstractFileSystem fs;

    private final UserPrompt prompt;

    private boolean opened = false;

    private boolean closed = false;

    private byte[] buffer = new byte[4096];

    public StreamAdapter(AbstractFileSystem owner, FileEntry file, AbstractFileSystem fs,
            UserPrompt prompt) {
        this.owner = owner;
        this.file = file;
        this.fs = fs;
        this.prompt = prompt;
    }

    private void open() throws IOException {
        if (this.closed) {
            throw new IOException("stream closed");
        }
        if (!this.opened) {
            try {
                this.fs.openRead(this.file, 0, this.prompt);
            } catch (ConnectionException e) {
                throw new IOException(e.toString());
            }
            // Set only after openRead returns, so a failed open is tried again on the next read
            // and close does not call finish for it.
            this.opened = true;
        }
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        int n;
        // Loops while the block read returns 0 bytes, so a single-byte read never reports 0; the
        // byte is masked to 0..255 so that -1 stays the only end marker.
        do {
            n = read(one, 0, 1);
        } while (n == 0);
        return n < 0 ? -1 : (one[0] & 0xff);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        open();
        if (len == 0) {
            return 0;
        }
        try {
            // readBytes takes no offset, so with off 0 it fills b directly. Otherwise the bytes go
            // through the shared buffer, grown to len when needed (off 10, len 8000 grows it from
            // 4096 to 8000), and are then copied to b at off.
            if (off == 0) {
                return this.fs.readBytes(b, len, this.prompt);
            }
            if (this.buffer.length < len) {
                this.buffer = new byte[len];
            }
            int n = this.fs.readBytes(this.buffer, len, this.prompt);
            if (n > 0) {
                System.arraycopy(this.buffer, 0, b, off, n);
            }
            return n;
        } catch (ConnectionException e) {
            throw new IOException(e.toString());
        }
    }

    public void close() throws IOException {
        if (this.opened && !this.closed) {
            this.fs.finish(this.prompt);
        }
        this.closed = true;
    }
}
