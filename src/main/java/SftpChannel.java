/*
 * Runs SFTP version 3 over an SSH session channel. start sends the subsystem request and the
 * init/version exchange. After that, each operation builds one request packet, sends it through
 * send and reads its whole answer from the shared input stream before the next request can start.
 * Requests are numbered by requestId, and send refuses an answer whose id differs from the one
 * just issued, so calls must not overlap. A server status other than ok or end of file becomes a
 * BaseException with lastStatus set, which callers read to tell a missing file from other
 * refusals. start must run before any other call, because it creates input and output.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Channel for the sftp subsystem, opened with the "session" channel type. Speaks version 3 of the
 * file transfer protocol, one request at a time.
 */
public class SftpChannel extends Channel {

    /** Status code of a missing file. */
    static final int NO_SUCH_FILE = 2;

    /** Indexes into the attribute arrays: size, permissions, modification time in seconds. */
    static final int SIZE = 0;

    static final int PERMISSIONS = 1;

    static final int MTIME = 2;

    /**
     * Each operation reads the whole of its answer, so the next readInt starts at a packet length.
     */
    private DataInputStream input;

    private OutputStream output;

    /**
     * Id of the latest request. request increments it before writing, so the first request carries
     * 1.
     */
    private int requestId = 0;

    /** Status code of the last failed request. */
    int lastStatus = 0;

    SftpChannel() {
        channelType = ByteUtil.toBytes("session");
    }

    /**
     * Starts the subsystem and agrees on the protocol version.
     */
    void start() throws BaseException, IOException {
        PacketBuffer buf = new PacketBuffer(100);
        PacketEncryptor packet = new PacketEncryptor(buf);
        packet.rewindToBody();
        // An SSH channel request (message 98) to the remote channel id, of type "subsystem" with
        // want-reply 1, naming "sftp".
        buf.putByte((byte) 98);
        buf.putInt(getRemoteId());
        buf.putPrefixedBytes(ByteUtil.toBytes("subsystem"));
        buf.putByte((byte) 1);
        buf.putPrefixedBytes(ByteUtil.toBytes("sftp"));
        // If the server does not agree, the channel is closed before the error, so it is not left
        // half open.
        if (!session.sendChannelRequest(this, packet)) {
            close();
            throw new BaseException("sftp subsystem refused");
        }
        input = new DataInputStream(getInputStream());
        output = getOutputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream init = new DataOutputStream(bytes);
        // The init packet: the length 5 covers the type byte 1 (init) and the four-byte version 3.
        init.writeInt(5);
        init.writeByte(1);
        init.writeInt(3);
        output.write(bytes.toByteArray());
        output.flush();
        // The length counts the type byte. After type 2 (version) is read, length - 1 bytes
        // remain: the server's version and any extension pairs, all skipped.
        int length = input.readInt();
        if (input.readByte() != 2) {
            throw new BaseException("sftp version expected");
        }
        // the version and its extensions
        input.readFully(new byte[length - 1]);
    }

    /**
     * Writes a zero length placeholder that send overwrites later, then the type byte and the next
     * request id. Callers append the body to the returned stream.
     */
    private DataOutputStream request(ByteArrayOutputStream bytes, int type) throws IOException {
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(0);
        data.writeByte(type);
        data.writeInt(++requestId);
        return data;
    }

    /**
     * A protocol string is a four-byte big-endian length followed by the raw bytes; paths and
     * handles both use it.
     */
    private static void writeString(DataOutputStream data, byte[] value) throws IOException {
        data.writeInt(value.length);
        data.write(value);
    }

    private static byte[] path(String path) {
        return ByteUtil.encodeUtf8(path);
    }

    /**
     * Sends the request and reads the answer; returns the answer's type, its body left in input.
     * A status other than ok and end of file becomes a BaseException.
     */
    private int send(ByteArrayOutputStream bytes) throws IOException, BaseException {
        byte[] packet = bytes.toByteArray();
        // The length field does not count itself. A realpath of "." has type 1 + id 4 + string
        // length 4 + 1 byte = 10, so the packet is 14 bytes and its first four bytes become 0, 0,
        // 0, 10.
        int length = packet.length - 4;
        packet[0] = (byte) (length >>> 24);
        packet[1] = (byte) (length >>> 16);
        packet[2] = (byte) (length >>> 8);
        packet[3] = (byte) length;
        synchronized (this) {
            output.write(packet);
            output.flush();
        }
        // The answer's length is not needed, because each branch below reads exactly the fields of
        // its type.
        input.readInt();
        int type = input.readByte() & 0xff;
        // Only one request is outstanding, so the answer must carry the id just issued.
        if (input.readInt() != requestId) {
            throw new IOException("sftp: answer out of order");
        }
        // Type 101 is a status: a code, a message and a language tag. Code 0 (ok) returns 101.
        // Code 1 (end of file) returns -1, which tells list and read to stop. Any higher code is
        // stored in lastStatus and thrown.
        if (type == 101) {
            int code = input.readInt();
            String message = readString();
            readString();
            if (code > 1) {
                lastStatus = code;
                throw new BaseException(message);
            }
            return code == 1 ? -1 : 101;
        }
        return type;
    }

    private byte[] readBytes() throws IOException {
        int length = input.readInt();
        byte[] value = new byte[length];
        input.readFully(value);
        return value;
    }

    private String readString() throws IOException {
        byte[] value = readBytes();
        return ByteUtil.decodeUtf8(value, 0, value.length);
    }

    /**
     * Reads attributes into size, permissions and time; -1 for what the server did not send.
     */
    private long[] readAttributes() throws IOException {
        // Every field starts at -1, so callers can tell which fields the server left out.
        long[] attributes = { -1, -1, -1 };
        int flags = input.readInt();
        if ((flags & 1) != 0) {
            attributes[SIZE] = input.readLong();
        }
        if ((flags & 2) != 0) {
            // The uid and gid are read and dropped to keep the stream aligned.
            input.readInt();
            input.readInt();
        }
        if ((flags & 4) != 0) {
            // Permissions are an unsigned 32-bit value. The mask keeps a set high bit from making
            // the long negative.
            attributes[PERMISSIONS] = input.readInt() & 0xffffffffL;
        }
        if ((flags & 8) != 0) {
            // The access time is skipped; only the modification time is kept.
            input.readInt();
            attributes[MTIME] = input.readInt() & 0xffffffffL;
        }
        if ((flags & 0x80000000) != 0) {
            // Extended attributes come as count name/value pairs, so count * 2 strings are
            // skipped.
            int count = input.readInt();
            for (int i = 0; i < count * 2; i++) {
                readBytes();
            }
        }
        return attributes;
    }

    private void expect(int type, int expected) throws IOException {
        if (type != expected) {
            throw new IOException("sftp: unexpected answer " + type);
        }
    }

    String realPath(String path) throws IOException, BaseException {
        // Realpath (16) is answered by a name packet (104) with one entry. Its filename is
        // returned; the long name and attributes are read and dropped, so the stream ends at the
        // packet's end.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeString(request(bytes, 16), path(path));
        expect(send(bytes), 104);
        input.readInt();
        String name = readString();
        readString();
        readAttributes();
        return name;
    }

    /**
     * The attributes of path; links are followed when follow is set.
     */
    long[] stat(String path, boolean follow) throws IOException, BaseException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Type 17 (stat) follows links; type 7 (lstat) reports the link itself.
        writeString(request(bytes, follow ? 17 : 7), path(path));
        expect(send(bytes), 105);
        return readAttributes();
    }

    /**
     * The entries of a directory: names (String) and attributes (long[]) by turns.
     */
    Vector list(String path) throws IOException, BaseException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Opendir (11) returns a handle. Readdir (12) is then repeated until the end-of-file
        // status makes send return -1.
        writeString(request(bytes, 11), path(path));
        expect(send(bytes), 102);
        byte[] handle = readBytes();
        Vector result = new Vector();
        try {
            while (true) {
                bytes = new ByteArrayOutputStream();
                writeString(request(bytes, 12), handle);
                int type = send(bytes);
                if (type == -1) {
                    break;
                }
                expect(type, 104);
                int count = input.readInt();
                for (int i = 0; i < count; i++) {
                    result.addElement(readString());
                    // The long listing line of each entry is skipped.
                    readString();
                    result.addElement(readAttributes());
                }
            }
        } finally {
            // The handle is closed whether the loop stops at end of file or by an exception.
            closeHandle(handle);
        }
        return result;
    }

    /**
     * For requests answered only by a status: send throws on failure, so a normal return means
     * success.
     */
    private void simple(int type, String path, String second) throws IOException, BaseException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = request(bytes, type);
        writeString(data, path(path));
        if (second != null) {
            writeString(data, path(second));
        }
        // Mkdir (14) carries an attributes block; the zero flags word sends it empty.
        if (type == 14) {
            data.writeInt(0);
        }
        send(bytes);
    }

    void mkdir(String path) throws IOException, BaseException {
        simple(14, path, null);
    }

    void rmdir(String path) throws IOException, BaseException {
        simple(15, path, null);
    }

    void remove(String path) throws IOException, BaseException {
        simple(13, path, null);
    }

    void rename(String from, String to) throws IOException, BaseException {
        simple(18, from, to);
    }

    /**
     * Opens a file: flags as in the protocol (read 1, write 2, create 8, truncate 16).
     */
    byte[] open(String path, int flags) throws IOException, BaseException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Open (3) carries the path, the flags and an empty attributes block. The handle comes
        // back in a handle answer (102).
        DataOutputStream data = request(bytes, 3);
        writeString(data, path(path));
        data.writeInt(flags);
        data.writeInt(0);
        expect(send(bytes), 102);
        return readBytes();
    }

    void closeHandle(byte[] handle) throws IOException, BaseException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Close (4) is answered only by a status.
        writeString(request(bytes, 4), handle);
        send(bytes);
    }

    /**
     * Reads up to length bytes at offset; -1 at the end of the file.
     */
    int read(byte[] handle, long offset, byte[] buffer, int off, int length)
            throws IOException, BaseException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Read (5) names the handle, the offset and the most bytes wanted. End of file yields -1;
        // otherwise a data answer (103) is copied into buffer starting at off.
        DataOutputStream data = request(bytes, 5);
        writeString(data, handle);
        data.writeLong(offset);
        data.writeInt(length);
        int type = send(bytes);
        if (type == -1) {
            return -1;
        }
        expect(type, 103);
        int count = input.readInt();
        // A block longer than the caller asked for would overrun the buffer, so it is refused.
        if (count > length) {
            throw new IOException("sftp: too much data");
        }
        input.readFully(buffer, off, count);
        return count;
    }

    void write(byte[] handle, long offset, byte[] buffer, int off, int length)
            throws IOException, BaseException {
        // Write (6). The extra capacity holds the header, the handle and the offset around the
        // data.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(length + 64);
        DataOutputStream data = request(bytes, 6);
        writeString(data, handle);
        data.writeLong(offset);
        data.writeInt(length);
        data.write(buffer, off, length);
        send(bytes);
    }
}
