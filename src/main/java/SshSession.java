/*
 * Runs the client side of an SSH-2 connection over a given pair of streams. connect() exchanges
 * version lines and runs the key exchange and user authentication on the caller's thread. Only
 * then does it start a reader thread, whose run() loop dispatches incoming messages to the
 * channels and handles re-keys. Outgoing packets go through write() or sendPacket(), which wait
 * while a key exchange runs, and end in writeNow(), which prepares, MACs, encrypts and numbers
 * them under writeLock. The version strings, both KEXINIT payloads and the session identifier are
 * kept in fields because the exchange hash and later publickey signatures need them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The SSH transport of one connection: version exchange, key exchange, host key check, user
 * authentication, then the packets of the channels opened on it.
 */
public class SshSession implements Runnable {

    private static final Logger log = Logger.getLogger(SshSession.class);

    /** The second Oakley group (1024 bits) of diffie-hellman-group1-sha1. */
    private static final String GROUP1_PRIME = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            + "29024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
            + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5"
            + "AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF";

    /** Group exchange sizes asked for: minimum, preferred, maximum bits. */
    private static final int GEX_MIN = 1024;

    private static final int GEX_PREFERRED = 2048;

    private static final int GEX_MAX = 8192;

    /**
     * Its properties give the algorithm name-lists for KEXINIT, its owner is the known hosts
     * store, and getPlugins() gives the keys tried for publickey authentication.
     */
    private final SshConfig config;

    private Bookmark bookmark = null;

    private String host = null;

    private int port = 22;

    private String userName = null;

    private volatile boolean connected = false;

    /**
     * Holds the channels opened through openChannel; removeChannel takes them out again.
     */
    private final Vector channels = new Vector(3);

    private InputStream in;

    private OutputStream out;

    private UserPrompt prompt;

    /**
     * In seconds: sendChannelRequest waits at most timeout * 1000 ms for a reply.
     */
    private int timeout;

    /**
     * The version lines are kept without CR LF, and the two KEXINIT payloads from their type byte
     * on, exactly as sent and received, because every key exchange hashes them.
     */
    private byte[] clientVersion;

    private byte[] serverVersion;

    private byte[] clientKexInit;

    private byte[] serverKexInit;

    /**
     * The exchange hash of the first key exchange; it stays fixed across re-keys and feeds both
     * key derivation and publickey signatures.
     */
    private byte[] sessionId;

    /** Ciphers and MACs in use; null until the first key exchange is done. */
    private SymmetricCipher writeCipher;

    private SymmetricCipher readCipher;

    private HmacMac writeMac;

    private HmacMac readMac;

    /**
     * Packet sequence numbers fed to the MACs; they count every packet from the first one,
     * including those sent before any keys were in use.
     */
    private int writeSeq = 0;

    private int readSeq = 0;

    /**
     * Reused for every incoming packet and grown when one is larger; only one thread reads at a
     * time, the connecting thread during the handshake and the reader thread afterwards.
     */
    private final PacketBuffer readBuffer = new PacketBuffer(35000);

    /**
     * Guards writeCipher, writeMac, writeSeq and the output stream, so no packet is sent with the
     * cipher of one key exchange and the MAC of another.
     */
    private final Object writeLock = new Object();

    /** Set while a key exchange runs; channel packets wait for it. */
    private volatile boolean inKex = false;

    private Thread reader;

    public SshSession(SshConfig config) {
        this.config = config;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConfig(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Runs the transport and authentication over the given streams; timeout comes from the
     * settings.
     */
    public void connect(InputStream in, OutputStream out, UserPrompt prompt, int timeout)
            throws ConnectionException, IOException {
        this.in = in;
        this.out = out;
        this.prompt = prompt;
        this.timeout = timeout;
        // The application configuration object is handed to the packet encryptor; the same object
        // serves below as the random source for the cookie, the DH exponent and DSA signatures.
        PacketEncryptor.setCipher(SettingsStore.app.getConfig());

        // version exchange
        clientVersion = ByteUtil.toAsciiBytes("SSH-2.0-MIDP_SSH_1.0");
        // The stored version has no line end because the exchange hash takes the version strings
        // without CR LF.
        out.write(clientVersion);
        out.write(LineChannel.lineBreakBytes);
        out.flush();
        String line;
        // Lines before the one starting with SSH- are skipped, since the standard lets a server
        // send other text first; a 1.99 version marks a server that also speaks SSH-2.
        do {
            line = readLine();
        } while (!line.startsWith("SSH-"));
        if (!line.startsWith("SSH-2.0-") && !line.startsWith("SSH-1.99-")) {
            throw new ConnectionException(Messages.getInstance().getText(193), line);
        }
        serverVersion = ByteUtil.toAsciiBytes(line);
        if (log.isDebugEnabled()) {
            log.debug("server: " + line);
        }

        // Set before the handshake so that the catch blocks can clear it: a failed key exchange or
        // login leaves isConnected false.
        connected = true;
        try {
            byte[] payload = readPayload();
            // The first binary packet must be the server's KEXINIT, type 20.
            if (payload[0] != 20) {
                throw new ConnectionException(Messages.getInstance().getText(191), "no kexinit");
            }
            keyExchange(payload);
            authenticate();
        } catch (ConnectionException e) {
            connected = false;
            throw e;
        } catch (IOException e) {
            connected = false;
            throw e;
        }

        // The read loop starts only after authentication, so the handshake reads on this thread
        // never compete with it for readBuffer.
        reader = new Thread(this);
        reader.start();
    }

    /**
     * One line of the version exchange, without its CR LF.
     */
    private String readLine() throws IOException, ConnectionException {
        // Throws on end of stream, or once more than 1024 characters have gathered without a line
        // feed; CR characters are dropped wherever they appear.
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0 || sb.length() > 1024) {
                throw new ConnectionException(Messages.getInstance().getText(196));
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        // Sends DISCONNECT (1) with reason 11, by application, a description and an empty language
        // tag, straight through writeNow so a running key exchange does not hold it up; a failure
        // to send is only logged.
        try {
            PacketBuffer buf = new PacketBuffer(100);
            PacketEncryptor packet = new PacketEncryptor(buf);
            packet.rewindToBody();
            buf.putByte((byte) 1);
            buf.putInt(11);
            buf.putPrefixedBytes(ByteUtil.toAsciiBytes("disconnected by user"));
            buf.putPrefixedBytes(new byte[0]);
            writeNow(packet);
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debugCause("disconnect message failed", e);
            }
        }
        // The session is marked down even when the message could not be sent; notifyAll wakes
        // threads parked in waitKex, which wait on this object.
        connected = false;
        Channel.closeChannelsOf(this);
        synchronized (this) {
            notifyAll();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The port the session runs on.
     */
    public int getLocalPort() {
        // Returns the port given to setPort, 22 unless changed; verifyHostKey uses it to name the
        // host in the known hosts store.
        return port;
    }

    /**
     * Opens a channel of the type named as in Channel.createChannel ("shell", "sftp",
     * "direct-tcpip").
     */
    public Channel openChannel(String type) throws BaseException, ConnectionException, IOException {
        // createChannel returns null for a type name it does not know.
        Channel channel = Channel.createChannel(type);
        if (channel == null) {
            throw new BaseException("unknown channel type: " + type);
        }
        channel.session = this;
        channel.streams = new ChannelStreams(new ChannelOutputStream(channel, channel));
        channels.addElement(channel);
        // A port forward channel is registered but not connected here; an SFTP channel is started
        // right after its open succeeds.
        if (!(channel instanceof PortForwardChannel)) {
            channel.connect();
        }
        // a shell channel gets its pty-req (with the view's size) and shell from the terminal
        if (channel instanceof SftpChannel) {
            ((SftpChannel) channel).start();
        }
        return channel;
    }

    void removeChannel(Channel channel) {
        channels.removeElement(channel);
    }

    /**
     * Sends a channel request with want-reply set and waits for the server's answer.
     */
    boolean sendChannelRequest(Channel channel, PacketEncryptor packet) throws IOException {
        // A status of 0 means no reply yet; run() sets 1 on CHANNEL_SUCCESS (99) and -1 on
        // CHANNEL_FAILURE (100). It is reset before the write, so a fast reply cannot be
        // overwritten.
        channel.status = 0;
        write(packet);
        // Waits in 100 ms steps until a reply arrives, the session ends or the timeout passes; a
        // timeout or a closed session returns false, the same as a refusal.
        long end = System.currentTimeMillis() + timeout * 1000L;
        synchronized (channel) {
            while (channel.status == 0 && connected && System.currentTimeMillis() < end) {
                try {
                    channel.wait(100);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
        }
        return channel.status == 1;
    }

    /**
     * Writes one packet of the transport, after a running key exchange.
     */
    void write(PacketEncryptor packet) throws IOException {
        // inKex is checked under writeLock, the lock run() takes to set it, so once a re-key
        // begins no other packet slips in before the new keys; a blocked writer retries after
        // waitKex returns.
        while (true) {
            synchronized (writeLock) {
                if (!inKex) {
                    if (!connected) {
                        throw new IOException("session is down");
                    }
                    writeNow(packet);
                    return;
                }
            }
            waitKex();
        }
    }

    /**
     * Writes a channel data packet of length bytes, waiting for the remote window as needed.
     */
    void sendPacket(PacketEncryptor packet, Channel channel, int length) throws IOException {
        int macSize = writeMac == null ? 0 : writeMac.size();
        // Example: length 1000 with a remote window of 300 sends a first packet of 300 bytes,
        // reframes the other 700, and loops until window adjustments cover them.
        while (true) {
            waitKex();
            int send = 0;
            int start = 0;
            synchronized (channel) {
                // Waits up to 100 ms only when no window is left at all, counting itself in
                // waiters meanwhile; a positive but short window is used at once.
                if (channel.windowAvailable < length && channel.windowAvailable <= 0) {
                    channel.waiters++;
                    try {
                        channel.wait(100);
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted");
                    } finally {
                        channel.waiters--;
                    }
                }
                if (channel.windowAvailable >= length) {
                    channel.windowAvailable -= length;
                    break;
                }
                // A short window sends what fits: reserveHeader splits the packet after send
                // bytes, given macSize + 32 as spare room, and returns where the remainder starts.
                if (channel.windowAvailable > 0) {
                    send = channel.windowAvailable;
                    // the rest is moved behind the first part and sent once the window allows
                    start = packet.reserveHeader(send, macSize + 32);
                    channel.windowAvailable = 0;
                }
            }
            // Checked each round the data did not fit whole, so a closed channel or session ends
            // the wait with an exception.
            if (channel.isClosed() || !connected) {
                throw new IOException("channel is broken");
            }
            if (send > 0) {
                write(packet);
                length -= send;
                // The remainder is framed as a new CHANNEL_DATA (94) packet for the remote channel
                // id.
                packet.writeFrame((byte) 94, channel.getRemoteId(), start, length);
            }
        }
        // Reached only once the window covered the whole remaining length, which was then deducted
        // from it.
        write(packet);
    }

    /**
     * Waits on this object, which run() notifies after a re-key and disconnect() on shutdown; the
     * 100 ms steps also notice the session ending.
     */
    private void waitKex() throws IOException {
        synchronized (this) {
            while (inKex && connected) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
        }
        if (!connected) {
            throw new IOException("session is down");
        }
    }

    /**
     * Pads, signs and encrypts the packet and writes it.
     */
    private void writeNow(PacketEncryptor packet) throws IOException {
        synchronized (writeLock) {
            PacketBuffer buf = packet.getPacket();
            // Until the first key exchange, packets are laid out for a block size of 8 and sent
            // without MAC or encryption.
            int blockSize = writeCipher == null ? 8 : writeCipher.getBlockSize2();
            // encryptBlock gets the block size and leaves writePos at the length of the finished
            // packet, so room for two more blocks is ensured first.
            if (buf.remaining() < 2 * blockSize) {
                buf.grow(2 * blockSize);
            }
            packet.encryptBlock(blockSize);
            int length = buf.writePos;
            int macSize = writeMac == null ? 0 : writeMac.size();
            if (buf.remaining() < macSize) {
                buf.grow(macSize);
            }
            // The MAC covers the sequence number and the plaintext packet, so it is computed
            // before encryption and stored right after the packet.
            if (writeMac != null) {
                writeMac.writeByte(writeSeq);
                writeMac.writeRange(buf.buf, 0, length);
                writeMac.writeAt(buf.buf, length);
            }
            if (writeCipher != null) {
                writeCipher.processBlocks(buf.buf, 0, length, buf.buf, 0);
            }
            // one write, so that the MAC does not wait for the acknowledgement of the packet
            out.write(buf.buf, 0, length + macSize);
            out.flush();
            // Counts every packet, keyed or not, to keep step with the server's count.
            writeSeq++;
        }
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                throw new IOException("connection closed by remote host");
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Reads, decrypts and checks the next packet; returns its payload.
     */
    private byte[] readPayload() throws IOException {
        PacketBuffer buf = readBuffer;
        // The first block is read and decrypted alone to learn the packet length.
        int blockSize = readCipher == null ? 8 : readCipher.getBlockSize2();
        readFully(buf.buf, 0, blockSize);
        if (readCipher != null) {
            readCipher.processBlocks(buf.buf, 0, blockSize, buf.buf, 0);
        }
        buf.readPos = 0;
        int length = buf.readInt();
        // Example: block size 16, length 28 and padding 10 give a 32-byte packet, 16 more bytes to
        // read, and a 17-byte payload copied from offset 5.
        int pad = buf.buf[4] & 0xff;
        // Lengths below 5, above 256 KiB, or not filling whole cipher blocks end the session with
        // an IOException.
        if (length < 5 || length > 256 * 1024 || (length + 4) % blockSize != 0) {
            throw new IOException("invalid packet length: " + length);
        }
        if (buf.buf.length < length + 4) {
            buf.grow(length + 4 - buf.buf.length);
        }
        readFully(buf.buf, blockSize, length + 4 - blockSize);
        if (readCipher != null) {
            readCipher.processBlocks(buf.buf, blockSize, length + 4 - blockSize, buf.buf, blockSize);
        }
        // The received MAC is compared with one computed over the sequence number and the
        // decrypted packet.
        if (readMac != null) {
            byte[] mac = new byte[readMac.size()];
            byte[] expected = new byte[mac.length];
            readFully(mac, 0, mac.length);
            readMac.writeByte(readSeq);
            readMac.writeRange(buf.buf, 0, length + 4);
            readMac.writeAt(expected, 0);
            if (!ByteUtil.areEqual(mac, expected)) {
                throw new IOException("MAC error");
            }
        }
        readSeq++;
        byte[] payload = new byte[length - pad - 1];
        System.arraycopy(buf.buf, 5, payload, 0, payload.length);
        return payload;
    }

    /**
     * Reads packets until one that is not a transport message (ignore, debug, unimplemented).
     */
    private byte[] readMessage() throws IOException, ConnectionException {
        while (true) {
            byte[] payload = readPayload();
            // DISCONNECT (1) marks the session down and throws with the server's description after
            // skipping its reason code; IGNORE, UNIMPLEMENTED and DEBUG (2 to 4) are dropped.
            switch (payload[0]) {
                case 1:
                    connected = false;
                    PacketBuffer b = reader(payload);
                    b.readInt();
                    throw new ConnectionException(Messages.getInstance().getText(196),
                            text(b.readLengthPrefixed()));
                case 2:
                case 3:
                case 4:
                    continue;
                default:
                    return payload;
            }
        }
    }

    /**
     * Writes the message type at the start of the body, so the payload begins at offset 5 of the
     * buffer, after the length and padding-length fields.
     */
    private static PacketEncryptor newPacket(int size, int type) {
        PacketBuffer buf = new PacketBuffer(size);
        PacketEncryptor packet = new PacketEncryptor(buf);
        packet.rewindToBody();
        buf.putByte((byte) type);
        return packet;
    }

    /**
     * Reading starts at 1, past the message type byte.
     */
    private static PacketBuffer reader(byte[] payload) {
        PacketBuffer b = new PacketBuffer(payload);
        b.writePos = payload.length;
        b.readPos = 1;
        return b;
    }

    // ---- key exchange --------------------------------------------------------------------------

    private static String choose(String client, String server, String what)
            throws ConnectionException {
        String[] c = ByteUtil.split(client, ',');
        String[] s = ByteUtil.split(server, ',');
        // The first client entry that the server also lists wins, so the client's order decides,
        // and empty entries never match. Example: client aes128-ctr,aes128-cbc and server
        // aes128-cbc,aes128-ctr give aes128-ctr.
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < s.length; j++) {
                if (c[i].length() > 0 && c[i].equals(s[j])) {
                    return c[i];
                }
            }
        }
        throw new ConnectionException(Messages.getInstance().getText(193), "no common " + what);
    }

    private byte[] makeKexInit() {
        PacketEncryptor packet = newPacket(2048, 20);
        PacketBuffer buf = packet.getPacket();
        // The payload holds 16 random cookie bytes, ten name-lists from the config,
        // first_kex_packet_follows false and a zero reserved word.
        byte[] cookie = new byte[16];
        SettingsStore.app.getConfig().read(cookie);
        buf.putBytes(cookie);
        String[] names = { "kex", "server_host_key", "cipher.c2s", "cipher.s2c", "mac.c2s",
                "mac.s2c", "compression.c2s", "compression.s2c", "lang.c2s", "lang.s2c" };
        for (int i = 0; i < names.length; i++) {
            buf.putPrefixedBytes(ByteUtil.toAsciiBytes(config.getProperty(names[i])));
        }
        buf.putByte((byte) 0);
        buf.putInt(0);
        // The payload from the type byte on is kept for the exchange hash.
        clientKexInit = new byte[buf.writePos - 5];
        System.arraycopy(buf.buf, 5, clientKexInit, 0, clientKexInit.length);
        return clientKexInit;
    }

    /**
     * Runs one key exchange, the server's KEXINIT payload given. Used at connect and when the
     * server asks to re-key.
     */
    private void keyExchange(byte[] serverInit) throws IOException, ConnectionException {
        serverKexInit = serverInit;
        byte[] ours = makeKexInit();
        PacketEncryptor init = newPacket(ours.length + 100, 20);
        // writePos goes back to 5 so the copied payload, which already starts with type 20,
        // replaces the type byte that newPacket wrote.
        init.getPacket().writePos = 5;
        init.getPacket().putBytes(ours);
        writeNow(init);

        PacketBuffer s = reader(serverInit);
        // Skips the server's cookie, then reads its ten name-lists; the two language lists are
        // read but never used.
        s.readPos += 16;
        String[] server = new String[10];
        for (int i = 0; i < 10; i++) {
            byte[] name = s.readLengthPrefixed();
            server[i] = ByteUtil.toAsciiString(name, 0, name.length);
        }
        String kex = choose(config.getProperty("kex"), server[0], "key exchange");
        String hostKeyType = choose(config.getProperty("server_host_key"), server[1], "host key");
        String cipherC2s = choose(config.getProperty("cipher.c2s"), server[2], "cipher");
        String cipherS2c = choose(config.getProperty("cipher.s2c"), server[3], "cipher");
        String macC2s = choose(config.getProperty("mac.c2s"), server[4], "mac");
        String macS2c = choose(config.getProperty("mac.s2c"), server[5], "mac");
        String compC2s = choose(config.getProperty("compression.c2s"), server[6], "compression");
        String compS2c = choose(config.getProperty("compression.s2c"), server[7], "compression");
        // Any compression other than none on either side ends the connection.
        if (!compC2s.equals("none") || !compS2c.equals("none")) {
            throw new ConnectionException(Messages.getInstance().getText(193), "compression");
        }
        if (log.isDebugEnabled()) {
            log.debug("kex: " + kex + " " + hostKeyType + " " + cipherC2s + " " + macC2s);
        }

        Encryptor random = SettingsStore.app.getConfig();
        BigNumber p;
        BigNumber g;
        boolean gex = kex.equals("diffie-hellman-group-exchange-sha1");
        // Group exchange asks the server for a group of 1024 to 8192 bits, preferring 2048, and
        // reads p and g from its reply (31); otherwise the fixed group 1 prime with generator 2 is
        // used.
        if (gex) {
            PacketEncryptor req = newPacket(100, 34);
            req.getPacket().putInt(GEX_MIN);
            req.getPacket().putInt(GEX_PREFERRED);
            req.getPacket().putInt(GEX_MAX);
            writeNow(req);
            byte[] group = readMessage();
            if (group[0] != 31) {
                throw new ConnectionException(Messages.getInstance().getText(191), "expected group");
            }
            PacketBuffer gb = reader(group);
            p = new BigNumber(gb.readLengthPrefixed());
            g = new BigNumber(gb.readLengthPrefixed());
        } else {
            p = new BigNumber(1, SshKey.fromHex(GROUP1_PRIME));
            g = BigNumber.valueOf(2);
        }
        BigNumber x;
        do {
            // The private exponent has at most 512 bits and fewer bits than p, and is drawn again
            // while it is 1 or less.
            x = new BigNumber(Math.min(p.bitLength() - 1, 512), random);
        } while (x.compareTo(BigNumber.ONE) <= 0);
        BigNumber e = g.modPow(x, p);
        // e goes out as GEX_INIT (32) or KEXDH_INIT (30), and the reply must be the matching 33 or
        // 31.
        PacketEncryptor dh = newPacket(p.bitLength() / 8 + 100, gex ? 32 : 30);
        dh.getPacket().writeMpi(e.toByteArray());
        writeNow(dh);

        byte[] reply = readMessage();
        if (reply[0] != (gex ? 33 : 31)) {
            throw new ConnectionException(Messages.getInstance().getText(191), "expected dh reply");
        }
        PacketBuffer rb = reader(reply);
        // The reply holds the host key blob, the server's f and the signature; the shared secret K
        // is f^x mod p.
        byte[] hostKey = rb.readLengthPrefixed();
        BigNumber f = new BigNumber(rb.readLengthPrefixed());
        byte[] signature = rb.readLengthPrefixed();
        byte[] secret = f.modPow(x, p).toByteArray();

        // The exchange hash follows the standard order: both versions, both KEXINITs and the host
        // key; for group exchange, the requested sizes with p and g; then e, f and K.
        PacketBuffer h = new PacketBuffer(4096 + hostKey.length + 3 * p.bitLength() / 8);
        h.putPrefixedBytes(clientVersion);
        h.putPrefixedBytes(serverVersion);
        h.putPrefixedBytes(clientKexInit);
        h.putPrefixedBytes(serverKexInit);
        h.putPrefixedBytes(hostKey);
        if (gex) {
            h.putInt(GEX_MIN);
            h.putInt(GEX_PREFERRED);
            h.putInt(GEX_MAX);
            h.writeMpi(p.toByteArray());
            h.writeMpi(g.toByteArray());
        }
        h.writeMpi(e.toByteArray());
        h.writeMpi(f.toByteArray());
        h.writeMpi(secret);
        byte[] hash = sha1(h.buf, 0, h.writePos);

        // The server's signature over the hash must check out before NEWKEYS is sent.
        verifyHostKey(hostKeyType, hostKey, signature, hash);

        PacketEncryptor newKeys = newPacket(100, 21);
        writeNow(newKeys);
        byte[] answer = readMessage();
        if (answer[0] != 21) {
            throw new ConnectionException(Messages.getInstance().getText(191), "expected newkeys");
        }
        // Only the first exchange sets the session id; re-keys keep it.
        if (sessionId == null) {
            sessionId = hash;
        }

        // K is encoded as an mpint with its length prefix for key derivation, as it also is in the
        // exchange hash.
        PacketBuffer k = new PacketBuffer(secret.length + 10);
        k.writeMpi(secret);
        byte[] kBytes = k.toByteArray(k.writePos);
        SymmetricCipher c2s = createCipher(cipherC2s);
        SymmetricCipher s2c = createCipher(cipherS2c);
        HmacMac m2s = createMac(macC2s);
        HmacMac ms2 = createMac(macS2c);
        // The letters follow the standard: A and B give the IVs, C and D the cipher keys, E and F
        // the MAC keys, client to server first in each pair.
        c2s.configure(0, deriveKey(kBytes, hash, 'C', c2s.getKeySize()),
                deriveKey(kBytes, hash, 'A', c2s.getIvSize()));
        s2c.configure(1, deriveKey(kBytes, hash, 'D', s2c.getKeySize()),
                deriveKey(kBytes, hash, 'B', s2c.getIvSize()));
        // MAC keys are 16 bytes for the hmac-md5 variants and 20 for the others.
        m2s.write(deriveKey(kBytes, hash, 'E', macC2s.startsWith("hmac-md5") ? 16 : 20));
        ms2.write(deriveKey(kBytes, hash, 'F', macS2c.startsWith("hmac-md5") ? 16 : 20));
        // The send side switches under writeLock, so writeNow never pairs a new cipher with an old
        // MAC; the read side is used only by the thread running this exchange.
        synchronized (writeLock) {
            writeCipher = c2s;
            writeMac = m2s;
        }
        readCipher = s2c;
        readMac = ms2;
    }

    /**
     * Hashes K, H, the letter and the session id. While the result is shorter than size, it
     * appends the hash of K, H and everything so far, then cuts to size. Example: 32 bytes from a
     * 20-byte digest take one extension to 40 bytes, truncated to 32.
     */
    private byte[] deriveKey(byte[] k, byte[] h, char letter, int size) {
        ByteBuffer digest = new ByteBuffer(1);
        digest.update(k);
        digest.update(h);
        digest.append((byte) letter);
        digest.update(sessionId);
        byte[] key = new byte[digest.getDigestSize()];
        digest.doFinal(key, 0);
        while (key.length < size) {
            digest.reset();
            digest.update(k);
            digest.update(h);
            digest.update(key);
            byte[] more = new byte[key.length + digest.getDigestSize()];
            System.arraycopy(key, 0, more, 0, key.length);
            digest.doFinal(more, key.length);
            key = more;
        }
        byte[] result = new byte[size];
        System.arraycopy(key, 0, result, 0, size);
        return result;
    }

    private static byte[] sha1(byte[] data, int off, int len) {
        ByteBuffer digest = new ByteBuffer(1);
        digest.update(data, off, len);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static SymmetricCipher createCipher(String name) throws ConnectionException {
        String[] names = { "aes128-cbc", "aes192-cbc", "aes256-cbc", "3des-cbc", "aes128-ctr",
                "aes192-ctr", "aes256-ctr", "3des-ctr" };
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return new CbcCipher(i);
            }
        }
        throw new ConnectionException(Messages.getInstance().getText(193), "cipher " + name);
    }

    private static HmacMac createMac(String name) throws ConnectionException {
        String[] names = { "hmac-md5", "hmac-sha1", "hmac-md5-96", "hmac-sha1-96" };
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return new HmacMac(i);
            }
        }
        throw new ConnectionException(Messages.getInstance().getText(193), "mac " + name);
    }

    // ---- host key ------------------------------------------------------------------------------

    private void verifyHostKey(String type, byte[] hostKey, byte[] signature, byte[] hash)
            throws IOException, ConnectionException {
        boolean valid;
        // ssh-rsa keys get a PKCS#1 check; any other chosen type is checked as DSS.
        if (type.equals("ssh-rsa")) {
            valid = SshKey.verifyPkcs1(hash, SshKey.decodeRsaSignature(signature),
                    SshKey.decodeRsaPublicKey(hostKey));
        } else {
            valid = SshKey.verifyDsa(hash, SshKey.decodeDssSignature(signature),
                    SshKey.decodeDssPublicKey(hostKey));
        }
        if (!valid) {
            throw new ConnectionException(Messages.getInstance().getText(242),
                    "invalid host key signature");
        }
        if (sessionId != null) {
            // a re-key must present the key that was checked at connect
            return;
        }
        // Hosts on a port other than 22 are stored under the name [host]:port.
        KnownHostsStore store = (KnownHostsStore) config.getOwner();
        String name = port == 22 ? host : "[" + host + "]:" + port;
        int state = store.check(name, type, hostKey);
        // A key already known for this name passes silently; a changed or new one must be
        // confirmed, and only the exact OK answer adds it to the store.
        if (state == KnownHostsStore.KNOWN) {
            return;
        }
        String text = Messages.getInstance().getText(state == KnownHostsStore.CHANGED ? 183 : 184)
                + "\n" + name + "\n" + KnownHostsStore.describeKey(hostKey);
        String ok = Messages.getInstance().getText(30);
        String answer = prompt.askChoice(Messages.getInstance().getText(78), text,
                new String[] { ok, Messages.getInstance().getText(27) }, -1);
        if (!ok.equals(answer)) {
            throw new ConnectionException(Messages.getInstance().getText(242),
                    Messages.getInstance().getText(230));
        }
        store.addEntry(name, type, hostKey);
    }

    // ---- authentication ------------------------------------------------------------------------

    private void authenticate() throws IOException, ConnectionException {
        // Requests the ssh-userauth service (5) and requires SERVICE_ACCEPT (6).
        PacketEncryptor service = newPacket(100, 5);
        service.getPacket().putPrefixedBytes(ByteUtil.toAsciiBytes("ssh-userauth"));
        writeNow(service);
        byte[] accept = readMessage();
        if (accept[0] != 6) {
            throw new ConnectionException(Messages.getInstance().getText(191), "service refused");
        }
        // A none request either logs in at once or returns the methods the server allows.
        String methods = authRequest("none", null);
        if (methods == null) {
            return;
        }
        // Each key from the config is tried only while the server still lists publickey.
        SshKey[] keys = config.getPlugins();
        for (int i = 0; i < keys.length && contains(methods, "publickey"); i++) {
            methods = authRequest("publickey", keys[i]);
            if (methods == null) {
                return;
            }
        }
        // Password is preferred when both methods are listed; a password that works is stored for
        // the bookmark, and one that fails is cleared.
        if (contains(methods, "password") || contains(methods, "keyboard-interactive")) {
            String password = AbstractFileSystem.resolvePassword(bookmark, prompt);
            methods = authRequest(contains(methods, "password") ? "password"
                    : "keyboard-interactive", password);
            if (methods == null) {
                AbstractFileSystem.storePassword(bookmark, password);
                return;
            }
            AbstractFileSystem.storePassword(bookmark, null);
        }
        // Reached when every supported method offered has failed or none is left.
        throw new ConnectionException(Messages.getInstance().getText(242),
                Messages.getInstance().getText(197));
    }

    /**
     * Matches whole comma-separated names only, so "password" does not match "password2".
     */
    private static boolean contains(String list, String name) {
        String[] names = ByteUtil.split(list, ',');
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one authentication request; returns null on success, else the methods that may
     * continue.
     */
    private String authRequest(String method, Object credential)
            throws IOException, ConnectionException {
        // Builds USERAUTH_REQUEST (50) from the user name, the ssh-connection service and the
        // method, followed by the method's own fields.
        PacketEncryptor packet = newPacket(4096, 50);
        PacketBuffer buf = packet.getPacket();
        buf.putPrefixedBytes(ByteUtil.encodeUtf8(userName));
        buf.putPrefixedBytes(ByteUtil.toAsciiBytes("ssh-connection"));
        buf.putPrefixedBytes(ByteUtil.toAsciiBytes(method));
        String password = credential instanceof String ? (String) credential : null;
        if (method.equals("password")) {
            // The FALSE byte marks this as a plain login, not a password change.
            buf.putByte((byte) 0);
            buf.putPrefixedBytes(ByteUtil.encodeUtf8(password));
        } else if (method.equals("keyboard-interactive")) {
            // Sends an empty language tag and empty submethods.
            buf.putPrefixedBytes(new byte[0]);
            buf.putPrefixedBytes(new byte[0]);
        } else if (method.equals("publickey")) {
            SshKey key = (SshKey) credential;
            boolean dsa = key.getKeyType() == 2;
            byte[] algorithm = ByteUtil.toAsciiBytes(dsa ? "ssh-dss" : "ssh-rsa");
            byte[] blob = dsa ? SshKey.encodeDssPublicKey(key) : SshKey.encodeRsaPublicKey(key);
            // The TRUE byte says the request carries a signature.
            buf.putByte((byte) 1);
            buf.putPrefixedBytes(algorithm);
            buf.putPrefixedBytes(blob);
            // The signed data is the session id as a length-prefixed string, followed by the
            // request payload so far from its type byte on.
            PacketBuffer signed = new PacketBuffer(buf.writePos + 100);
            signed.putPrefixedBytes(sessionId);
            signed.putBytes(buf.buf, 5, buf.writePos - 5);
            byte[] data = signed.toByteArray(signed.writePos);
            byte[] signature = dsa
                    ? SshKey.encodeDssSignature(SshKey.signDsa(data, key, SettingsStore.app.getConfig()))
                    : SshKey.encodeRsaSignature(SshKey.signPkcs1(data, key));
            buf.putPrefixedBytes(signature);
        }
        writeNow(packet);
        while (true) {
            byte[] answer = readMessage();
            PacketBuffer r = reader(answer);
            // SUCCESS (52) returns null, FAILURE (51) returns the methods that can continue, and a
            // banner (53) is skipped.
            switch (answer[0]) {
                case 52:
                    return null;
                case 51:
                    byte[] list = r.readLengthPrefixed();
                    return ByteUtil.toAsciiString(list, 0, list.length);
                case 53:
                    continue;
                // Type 60 is an info request for keyboard-interactive; for other methods the empty
                // list returned matches no contains() check, so the caller treats it as failure.
                case 60:
                    if (!method.equals("keyboard-interactive")) {
                        // a password change request
                        return "";
                    }
                    answerPrompts(r, password);
                    // The stored password is offered only in the first round; later rounds ask the
                    // user.
                    password = null;
                    continue;
                default:
                    throw new ConnectionException(Messages.getInstance().getText(191),
                            "auth message " + answer[0]);
            }
        }
    }

    /**
     * Answers a keyboard-interactive info request: the password for the first prompt that asks for
     * one, the user for any other.
     */
    private void answerPrompts(PacketBuffer r, String password)
            throws IOException, ConnectionException {
        // The language field is skipped; the prompts are answered in order and sent back in one
        // INFO_RESPONSE (61).
        String name = text(r.readLengthPrefixed());
        String instruction = text(r.readLengthPrefixed());
        r.readLengthPrefixed();
        int count = r.readInt();
        PacketEncryptor response = newPacket(4096, 61);
        response.getPacket().putInt(count);
        for (int i = 0; i < count; i++) {
            String question = text(r.readLengthPrefixed());
            boolean echo = r.readByte() != 0;
            String reply;
            // Example: a hidden prompt "Password:" takes the stored password, while a second
            // hidden password prompt goes to the user because the local copy is cleared after one
            // use.
            if (password != null && !echo && question.toLowerCase().indexOf("password") >= 0) {
                reply = password;
                password = null;
            } else {
                reply = prompt.askInput(name, instruction + "\n" + question, !echo, null);
                // A cancelled prompt ends the login.
                if (reply == null) {
                    throw new ConnectionException(Messages.getInstance().getText(242),
                            Messages.getInstance().getText(230));
                }
            }
            response.getPacket().putPrefixedBytes(ByteUtil.encodeUtf8(reply));
        }
        writeNow(response);
    }

    private static String text(byte[] b) {
        return ByteUtil.decodeUtf8(b, 0, b.length);
    }

    // ---- read loop -----------------------------------------------------------------------------

    /**
     * The read loop: feeds the channels until the connection ends.
     */
    public void run() {
        try {
            while (connected) {
                byte[] payload = readMessage();
                PacketBuffer r = reader(payload);
                int type = payload[0] & 0xff;
                Channel channel = null;
                // Messages 91 to 100 start with our channel number; a message for a channel not
                // found is dropped.
                if (type >= 91 && type <= 100) {
                    channel = Channel.findChannel(r.readInt(), this);
                    if (channel == null) {
                        continue;
                    }
                }
                switch (type) {
                    // A server KEXINIT starts a re-key on this thread; inKex holds back other
                    // writers meanwhile, and the finally wakes them even when the exchange fails.
                    case 20:
                        synchronized (writeLock) {
                            inKex = true;
                        }
                        try {
                            keyExchange(payload);
                        } finally {
                            inKex = false;
                            synchronized (this) {
                                notifyAll();
                            }
                        }
                        break;
                    case 80:
                        // For GLOBAL_REQUEST, the name is skipped and REQUEST_FAILURE (82) is sent
                        // only when a reply is wanted.
                        r.readLengthPrefixed();
                        if (r.readByte() != 0) {
                            write(newPacket(100, 82));
                        }
                        break;
                    case 90:
                        // A channel opened by the server is refused with OPEN_FAILURE (92), naming
                        // its sender channel as recipient, with reason 1 and an empty description
                        // and language.
                        r.readLengthPrefixed();
                        PacketEncryptor refuse = newPacket(200, 92);
                        refuse.getPacket().putInt(r.readInt());
                        refuse.getPacket().putInt(1);
                        refuse.getPacket().putPrefixedBytes(new byte[0]);
                        refuse.getPacket().putPrefixedBytes(new byte[0]);
                        write(refuse);
                        break;
                    case 91:
                        // OPEN_CONFIRMATION gives the remote id, then two numbers stored as the
                        // available window and the remote window size.
                        channel.setRemoteId(r.readInt());
                        channel.setWindowAvailable(r.readInt());
                        channel.setRemoteWindowSize(r.readInt());
                        break;
                    case 92:
                        // On OPEN_FAILURE the reason code is kept as the exit status and the
                        // channel is marked closed.
                        channel.setExitStatus(r.readInt());
                        channel.closed = true;
                        channel.setRemoteId(0);
                        break;
                    case 93:
                        channel.addWindowAvailable(r.readInt());
                        break;
                    case 94:
                    case 95:
                        // Extended data carries a type code first; only plain data reaches the
                        // streams, but both count against the local window.
                        if (type == 95) {
                            r.readInt();
                        }
                        int length = r.readInt();
                        if (type == 94 && channel.streams != null) {
                            channel.receiveData(payload, r.readPos, length);
                        }
                        adjustWindow(channel, length);
                        break;
                    case 96:
                        if (channel.streams != null) {
                            channel.streams.endInput();
                        }
                        break;
                    case 97:
                        channel.close();
                        break;
                    case 98:
                        byte[] request = r.readLengthPrefixed();
                        boolean reply = r.readByte() != 0;
                        // exit-status is stored; any other request that wants a reply gets
                        // CHANNEL_FAILURE (100).
                        if (ByteUtil.toAsciiString(request, 0, request.length).equals("exit-status")) {
                            channel.setExitStatus(r.readInt());
                        } else if (reply) {
                            PacketEncryptor failure = newPacket(100, 100);
                            failure.getPacket().putInt(channel.getRemoteId());
                            write(failure);
                        }
                        break;
                    case 99:
                    case 100:
                        synchronized (channel) {
                            // Delivers the answer that sendChannelRequest waits for on the
                            // channel's monitor.
                            channel.status = type == 99 ? 1 : -1;
                            channel.notifyAll();
                        }
                        break;
                    default:
                        if (log.isDebugEnabled()) {
                            log.debug("ignored message " + type);
                        }
                }
            }
        } catch (Exception e) {
            // An end after disconnect() or a server DISCONNECT, which both clear connected first,
            // is not logged.
            if (connected && log.isDebugEnabled()) {
                log.debugCause("session ended", e);
            }
        }
        // However the loop ends, the channels are closed and any waiting threads woken.
        connected = false;
        Channel.closeChannelsOf(this);
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Keeps the local window open: packetSize holds what is left of it, windowSize its full size.
     */
    private void adjustWindow(Channel channel, int length) throws IOException {
        // packetSize tracks how much of the local window is left. Example: with windowSize 32768
        // and 16000 left after a packet, WINDOW_ADJUST (93) grants 16768 and the count goes back
        // to 32768.
        channel.setPacketSize(channel.packetSize - length);
        if (channel.packetSize < channel.windowSize / 2) {
            PacketEncryptor adjust = newPacket(100, 93);
            adjust.getPacket().putInt(channel.getRemoteId());
            adjust.getPacket().putInt(channel.windowSize - channel.packetSize);
            write(adjust);
            channel.setPacketSize(channel.windowSize);
        }
    }
}
