/*
 * Buffers bytes written to a channel in one packet buffer and sends them as a channel data message
 * when flushed. The buffer is allocated lazily on the first write or close and is sized to the
 * smaller of 16384 and the session's remote window. Each write copies data after a 14-byte front
 * area and keeps 52 bytes free at the end, and it flushes whenever no room is left. flush puts the
 * message type, remote id and length in front of the pending bytes and hands the packet to the
 * session, and close flushes what remains and then sends EOF.
 */
import java.io.IOException;
import java.io.OutputStream;

/*******************************************************************************
 * class for sending data via channels.
 ******************************************************************************/
class ChannelOutputStream extends OutputStream {
    private int pending;
    private PacketBuffer packet;
    private PacketEncryptor packetWriter;
    final byte[] singleByte;

    private boolean closed;

    private final Channel session;
    private final Channel channel;

    ChannelOutputStream(Channel session, Channel channel) {
        this.session = session;
        this.channel = channel;
        this.pending = 0;
        this.packet = null;
        this.packetWriter = null;
        this.closed = false;
        this.singleByte = new byte[1];
    }

    private synchronized void openPacket() throws IOException {
        // Example: with a remote window of 8000 the buffer is 8000 bytes, leaving 8000 - 14 - 52 =
        // 7934 bytes for data; a window of 66 or less leaves nothing and fails below.
        if (session.remoteWindowSize > 16384) {
            packet = new PacketBuffer(16384);
        } else {
            packet = new PacketBuffer(session.remoteWindowSize);
        }
        packetWriter = new PacketEncryptor(packet);
        int padding = 14;
        int reserved = 32 + 20;

        int n = packet.buf.length - padding - reserved;
        // Both fields are cleared before throwing, so the next write or close tries to open the
        // packet again.
        if (n <= 0) {
            packet = null;
            packetWriter = null;
            throw new IOException("failed to initialize the channel.");
        }
    }

    /***************************************************************************
     * @see java.io.OutputStream#write(int)
     */
    public void write(int w) throws IOException {
        singleByte[0] = (byte) w;
        write(singleByte, 0, 1);
    }

    public void write(byte[] foo, int offset, int length) throws IOException {
        if (packetWriter == null) {
            openPacket();
        }
        if (closed) {
            throw new IOException("Already closed");
        }

        byte[] buffer = packet.buf;
        int maxSize = buffer.length;
        while (length > 0) {
            // With a 16384-byte buffer and nothing pending, 16384 - 14 - 32 - 20 = 16318 bytes
            // fit. Once the buffer is full, the flush resets pending to 0. Because openPacket
            // guarantees positive room with nothing pending, the loop always makes progress.
            int capacity = maxSize - (14 + pending) - 32 - 20;
            int n = length;
            if (n > capacity) {
                n = capacity;
            }
            if (n <= 0) {
                flush();
                continue;
            }

            System.arraycopy(foo, offset, buffer, 14 + pending, n);
            pending += n;
            offset += n;
            length -= n;
        }
    }

    /***************************************************************************
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
        if (closed) {
            throw new IOException("Already closed");
        }

        if (pending == 0) {
            return;
        }

        // The type byte and two ints go in front of the data already copied at offset 14, and
        // skipWrite moves the write position past those pending bytes without copying them again.
        this.packetWriter.rewindToBody();
        this.packet.putByte((byte) 94);
        this.packet.putInt(this.session.remoteId);
        this.packet.putInt(pending);
        this.packet.skipWrite(pending);

        try {
            // pending is cleared before sending, so if sending fails, the close in the catch finds
            // nothing pending and goes straight to EOF instead of flushing the same bytes again.
            int i = pending;
            pending = 0;
            session.session.sendPacket(packetWriter, this.channel, i);
        } catch (Exception eee) {
            close();
            throw new IOException(eee.toString());
        }
    }

    /***************************************************************************
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
        // If the packet still can't be opened, close returns quietly, without sending EOF and
        // without marking the stream closed.
        if (packetWriter == null) {
            try {
                openPacket();
            } catch (IOException e) {
                return;
            }
        }

        // A second close does nothing, so EOF is sent at most once.
        if (closed) {
            return;
        }

        if (pending > 0) {
            flush();
        }
        this.channel.sendEof();
        this.closed = true;
    }
}
