/*
 * Implements the client side of TLS 1.0 over a raw input and output stream. connect sends
 * ClientHello, then loops reading handshake messages out of records, hands server certificate and
 * key exchange data to a key exchange object chosen by the negotiated suite, and sends
 * ClientKeyExchange, ChangeCipherSpec and Finished. After the server's ChangeCipherSpec and a
 * verified Finished, application data flows through getInputStream and getOutputStream, each
 * record MACed with HMAC-SHA1 and CBC-encrypted. Handshake hash, sequence numbers, ciphers and the
 * failed/closed flags are shared state, so connect must complete before application data is read
 * or written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TLS 1.0 client over a pair of streams: runs the handshake with the server named at
 * construction, verifies its certificate through the connection, then carries application data in
 * records.
 */
public class TlsProtocolHandler {
    /**
     * Content types in the first byte of each 5-byte record header; readRecord dispatches on them
     * and writeRecord stamps them.
     */
    private static final short RT_CHANGE_CIPHER_SPEC = 20;
    private static final short RT_ALERT = 21;
    private static final short RT_HANDSHAKE = 22;
    private static final short RT_APPLICATION_DATA = 23;

    /**
     * Types in the first byte of each handshake message; connect's switch dispatches on them.
     */
    private static final short HP_HELLO_REQUEST = 0;
    private static final short HP_CLIENT_HELLO = 1;
    private static final short HP_SERVER_HELLO = 2;
    private static final short HP_CERTIFICATE = 11;
    private static final short HP_SERVER_KEY_EXCHANGE = 12;
    private static final short HP_CERTIFICATE_REQUEST = 13;
    private static final short HP_SERVER_HELLO_DONE = 14;
    private static final short HP_CLIENT_KEY_EXCHANGE = 16;
    private static final short HP_FINISHED = 20;

    /** Handshake states: what the next message may be. */
    private static final int CS_CLIENT_HELLO_SEND = 1;
    private static final int CS_SERVER_HELLO_RECEIVED = 2;
    private static final int CS_SERVER_CERTIFICATE_RECEIVED = 3;
    private static final int CS_SERVER_KEY_EXCHANGE_RECEIVED = 4;
    private static final int CS_CLIENT_FINISHED_SEND = 5;
    private static final int CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED = 6;
    /**
     * The only state that ends connect's loop, accepts application data records and makes close
     * send close_notify.
     */
    private static final int CS_DONE = 7;

    /**
     * The offered suites with their key exchange (1 RSA, 3 DHE_DSS, 5 DHE_RSA) and bulk cipher
     * (CbcCipher's modes: 0 AES-128, 2 AES-256, 3 triple DES), all with HMAC-SHA1.
     */
    private static final int[] CIPHER_SUITES = { 0x002F, 0x0035, 0x000A, 0x0033, 0x0039, 0x0016, 0x0032,
            0x0038, 0x0013 };
    /**
     * Parallel to CIPHER_SUITES and indexed by chosenSuite: entry i of KEY_EXCHANGES and
     * BULK_CIPHERS belongs to CIPHER_SUITES[i], e.g. 0x0033 at index 3 gives key exchange 5 and
     * bulk cipher 0, so all three arrays must stay in the same order.
     */
    private static final short[] KEY_EXCHANGES = { 1, 1, 1, 5, 5, 5, 3, 3, 3 };
    private static final int[] BULK_CIPHERS = { 0, 2, 3, 0, 2, 3, 0, 2, 3 };

    /**
     * Largest plaintext per record that write sends; readRecord accepts up to 2048 more bytes,
     * 18432 in all, for MAC and padding.
     */
    private static final int MAX_FRAGMENT = 16384;
    private static final int MAC_SIZE = 20;

    private InputStream rawInput;
    private OutputStream rawOutput;
    private String peerHost;
    private Connection verifier = null;
    /**
     * Handed to the key exchanges through getSecurityParameters; holds both randoms and, after
     * sendClientKeyExchange, the master secret.
     */
    private HandshakeParams securityParameters = new HandshakeParams();
    private OutputStream tlsOutput = null;
    private InputStream tlsInput = null;
    private boolean closed = false;
    private boolean failed = false;

    private Encryptor random = null;
    /**
     * Every handshake message sent and received, in wire order, except HelloRequest and the server
     * Finished; both Finished checks are derived from it.
     */
    private Tls10Digest handshakeHash = new Tls10Digest();
    private int connectionState = 0;
    /**
     * Index into the three parallel arrays; stays -1 until processServerHello finds the server's
     * suite among the offered ones.
     */
    private int chosenSuite = -1;

    /**
     * Handshake bytes not yet cut into messages: one record may carry several messages or only
     * part of one.
     */
    private byte[] handshakeQueue = new byte[0];
    /**
     * Decrypted application data; applicationOffset is the next unread byte, and bytes before it
     * are dropped when the next record is appended.
     */
    private byte[] applicationQueue = new byte[0];
    private int applicationOffset = 0;

    /**
     * Null until the ChangeCipherSpec in that direction; while null, records of that direction
     * pass in plaintext.
     */
    private CbcBlockCipher readCipher = null;
    private CbcBlockCipher writeCipher = null;
    private HmacMac readMac = null;
    private HmacMac writeMac = null;
    /**
     * Record counters per direction, reset to 0 at each ChangeCipherSpec and mixed into every MAC.
     */
    private long readSequence = 0;
    private long writeSequence = 0;
    /**
     * 8 for triple DES and 16 for AES, set in sendClientKeyExchange before any cipher exists.
     */
    private int blockSize = 0;
    /**
     * Server-to-client key material derived when the client keys are; readRecord installs it only
     * when the server's ChangeCipherSpec arrives.
     */
    private byte[] pendingReadKey = null;
    private byte[] pendingReadMacKey = null;
    private byte[] pendingReadIv = null;

    public TlsProtocolHandler(InputStream input, OutputStream output, String peerHost) {
        this.rawInput = input;
        this.rawOutput = output;
        this.peerHost = peerHost;
    }

    /**
     * Runs the client handshake; the verifier checks the server's certificate chain.
     */
    public void connect(Connection verifier) throws IOException {
        // Kept for the key exchange objects that processServerHello creates.
        this.verifier = verifier;
        byte[] clientRandom = new byte[32];
        getRandom().read(clientRandom);
        // The first four bytes of the client random become the current seconds big-endian; e.g.
        // now 0x01020304 gives 01 02 03 04, and the other 28 bytes stay random.
        long now = System.currentTimeMillis() / 1000;
        clientRandom[0] = (byte) (now >> 24);
        clientRandom[1] = (byte) (now >> 16);
        clientRandom[2] = (byte) (now >> 8);
        clientRandom[3] = (byte) now;
        securityParameters.clientRandom = clientRandom;

        // ClientHello body: version, random, empty session id, suite list and compression list, in
        // that order.
        ByteArrayOutputStream hello = new ByteArrayOutputStream();
        byte[] version = new byte[2];
        StreamUtil.writeVersion(version, 0);
        hello.write(version);
        hello.write(clientRandom);
        hello.write(0); // no session to resume
        // The length prefix counts bytes, two per suite: 9 suites give 18.
        StreamUtil.writeShort(CIPHER_SUITES.length * 2, hello);
        for (int i = 0; i < CIPHER_SUITES.length; i++) {
            StreamUtil.writeShort(CIPHER_SUITES[i], hello);
        }
        // One compression method follows.
        hello.write(1);
        hello.write(0); // null compression
        sendHandshakeMessage(HP_CLIENT_HELLO, hello.toByteArray());
        // Set after sending, so the next message must be ServerHello.
        connectionState = CS_CLIENT_HELLO_SEND;

        Object keyExchange = null;
        // Each pass takes one whole handshake message; readRecord itself moves the state to
        // CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED when the server's ChangeCipherSpec arrives between
        // messages.
        while (connectionState != CS_DONE) {
            byte[] message = readHandshakeMessage();
            short type = (short) (message[0] & 0xFF);
            // The body stream skips the 4-byte type and length header.
            ByteArrayInputStream body = new ByteArrayInputStream(message, 4, message.length - 4);
            // Checked before the hash update, so the expected data covers everything up to but not
            // including this message; failWithError always throws, so a failed check stops here.
            if (type == HP_FINISHED) {
                if (connectionState != CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED) {
                    failWithError((short) 2, (short) 10);
                }
                byte[] expected = calculateVerifyData("server finished");
                byte[] received = new byte[12];
                StreamUtil.readFully(received, body);
                // The body must be exactly the 12 verify bytes.
                if (body.available() > 0 || !ByteUtil.areEqual(expected, received)) {
                    failWithError((short) 2, (short) 51);
                }
                connectionState = CS_DONE;
                continue;
            }
            // HelloRequest is left out of the hash and otherwise ignored.
            if (type != HP_HELLO_REQUEST) {
                handshakeHash.update(message, 0, message.length);
            }
            switch (type) {
                case HP_SERVER_HELLO:
                    if (connectionState != CS_CLIENT_HELLO_SEND) {
                        failWithError((short) 2, (short) 10);
                    }
                    // The object lives for the rest of the handshake; its class decides which
                    // calls each later message makes on it.
                    keyExchange = processServerHello(body);
                    connectionState = CS_SERVER_HELLO_RECEIVED;
                    break;
                case HP_CERTIFICATE:
                    if (connectionState != CS_SERVER_HELLO_RECEIVED) {
                        failWithError((short) 2, (short) 10);
                    }
                    CertificateChain chain = CertificateChain.parse(body);
                    if (keyExchange instanceof ClientHandshake) {
                        ((ClientHandshake) keyExchange).processServerCertificate(chain);
                    } else if (keyExchange instanceof TlsKeyExchange) {
                        ((TlsKeyExchange) keyExchange).processServerCertificate(chain);
                    } else {
                        ((TlsSrpKeyExchange) keyExchange).configure(chain);
                    }
                    connectionState = CS_SERVER_CERTIFICATE_RECEIVED;
                    break;
                case HP_SERVER_KEY_EXCHANGE:
                    // A key exchange message right after ServerHello means no certificate was
                    // sent, so the exchange is told that first.
                    if (connectionState == CS_SERVER_HELLO_RECEIVED) {
                        skipServerCertificate(keyExchange);
                    } else if (connectionState != CS_SERVER_CERTIFICATE_RECEIVED) {
                        failWithError((short) 2, (short) 10);
                    }
                    if (keyExchange instanceof TlsKeyExchange) {
                        ((TlsKeyExchange) keyExchange).processServerKeyExchange(body, securityParameters);
                    } else if (keyExchange instanceof TlsSrpKeyExchange) {
                        ((TlsSrpKeyExchange) keyExchange).readFrom(body, securityParameters);
                    } else {
                        failWithError((short) 2, (short) 10);
                    }
                    connectionState = CS_SERVER_KEY_EXCHANGE_RECEIVED;
                    break;
                case HP_CERTIFICATE_REQUEST:
                    // This client has no certificate to offer.
                    if (keyExchange instanceof ClientHandshake) {
                        ((ClientHandshake) keyExchange).processCertificateRequest(body, new CertificateRequest());
                    }
                    failWithError((short) 2, (short) 10);
                    break;
                // When no certificate came, that step is filled in; when no key exchange message
                // came, the exchange is told so; any other state is out of order.
                case HP_SERVER_HELLO_DONE:
                    if (connectionState == CS_SERVER_HELLO_RECEIVED) {
                        skipServerCertificate(keyExchange);
                        connectionState = CS_SERVER_CERTIFICATE_RECEIVED;
                    }
                    if (connectionState == CS_SERVER_CERTIFICATE_RECEIVED) {
                        if (keyExchange instanceof ClientHandshake) {
                            ((ClientHandshake) keyExchange).processServerHelloDone();
                        } else if (keyExchange instanceof TlsKeyExchange) {
                            ((TlsKeyExchange) keyExchange).skipServerKeyExchange();
                        } else {
                            ((TlsSrpKeyExchange) keyExchange).close();
                        }
                    } else if (connectionState != CS_SERVER_KEY_EXCHANGE_RECEIVED) {
                        failWithError((short) 2, (short) 10);
                    }
                    // Stops before any client key material is sent if the connection was marked
                    // failed during the calls above.
                    checkFailed();
                    sendClientKeyExchange(keyExchange);
                    // From here the loop waits for the server's ChangeCipherSpec, handled in
                    // readRecord, and then its Finished.
                    connectionState = CS_CLIENT_FINISHED_SEND;
                    break;
                case HP_HELLO_REQUEST:
                    break;
                default:
                    failWithError((short) 2, (short) 10);
            }
            checkFailed();
        }
    }

    /**
     * Reads the server's hello and makes the key exchange of the chosen suite.
     */
    private Object processServerHello(InputStream body) throws IOException {
        // Version must be 3.1; major is read before minor, and || skips the second read if the
        // major already differs.
        if (StreamUtil.readUint8(body) != 3 || StreamUtil.readUint8(body) != 1) {
            failWithError((short) 2, (short) 70);
        }
        byte[] serverRandom = new byte[32];
        StreamUtil.readFully(serverRandom, body);
        securityParameters.serverRandom = serverRandom;
        // The session id is read by its length byte and dropped.
        byte[] sessionId = new byte[StreamUtil.readUint8(body)];
        StreamUtil.readFully(sessionId, body);
        int suite = StreamUtil.readUint16(body);
        // Maps the suite number to its index; a suite that was not offered leaves chosenSuite at
        // -1.
        for (int i = 0; i < CIPHER_SUITES.length; i++) {
            if (CIPHER_SUITES[i] == suite) {
                chosenSuite = i;
            }
        }
        // Also requires compression method 0, the only one offered.
        if (chosenSuite < 0 || StreamUtil.readUint8(body) != 0) {
            failWithError((short) 2, (short) 47);
        }
        short keyExchange = KEY_EXCHANGES[chosenSuite];
        // Key exchange kind 1 gets a ClientHandshake; kinds 3 and 5 get a KeyExchangeStep told the
        // kind.
        if (keyExchange == 1) {
            return new ClientHandshake(this, verifier);
        }
        return new KeyExchangeStep(this, verifier, keyExchange);
    }

    /**
     * Tells the key exchange that the server sent no certificate, then stops if that marked the
     * connection failed.
     */
    private void skipServerCertificate(Object keyExchange) throws IOException {
        if (keyExchange instanceof ClientHandshake) {
            ((ClientHandshake) keyExchange).skipServerCredentials();
        } else if (keyExchange instanceof TlsKeyExchange) {
            ((TlsKeyExchange) keyExchange).skipServerCredentials();
        } else {
            ((TlsSrpKeyExchange) keyExchange).flush();
        }
        checkFailed();
    }

    /**
     * Sends ClientKeyExchange, derives the keys, then ChangeCipherSpec and Finished.
     */
    private void sendClientKeyExchange(Object keyExchange) throws IOException {
        // The key exchanges write the low 16 bits of the 24-bit message length themselves.
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(HP_CLIENT_KEY_EXCHANGE);
        message.write(0);
        byte[] premasterSecret;
        if (keyExchange instanceof ClientHandshake) {
            ((ClientHandshake) keyExchange).generateClientKeyExchange(message);
            premasterSecret = ((ClientHandshake) keyExchange).takePremasterSecret();
        } else if (keyExchange instanceof TlsKeyExchange) {
            ((TlsKeyExchange) keyExchange).generateClientCertificate(message);
            premasterSecret = ((TlsKeyExchange) keyExchange).generateClientKeyExchange();
        } else {
            ((TlsSrpKeyExchange) keyExchange).writeTo(message);
            premasterSecret = ((TlsSrpKeyExchange) keyExchange).toBytes();
        }
        checkFailed();
        if (premasterSecret == null) {
            failWithError((short) 2, (short) 80);
        }
        // Hashed and sent before any cipher is set, so ClientKeyExchange goes in plaintext.
        byte[] data = message.toByteArray();
        handshakeHash.update(data, 0, data.length);
        writeRecord(RT_HANDSHAKE, data, 0, data.length);

        // Master secret seed is client random then server random; the result is 48 bytes.
        byte[] seed = concat(securityParameters.clientRandom, securityParameters.serverRandom);
        securityParameters.masterSecret = prf(premasterSecret, "master secret", seed, 48);
        // The premaster secret is zeroed once the master secret exists.
        for (int i = 0; i < premasterSecret.length; i++) {
            premasterSecret[i] = 0;
        }

        int cipher = BULK_CIPHERS[chosenSuite];
        // Key size by bulk cipher: mode 0 gives 16, mode 2 gives 32, mode 3 gives 24.
        int keySize = cipher == 0 ? 16 : (cipher == 2 ? 32 : 24);
        blockSize = cipher == 3 ? 8 : 16;
        // Here the seed order is reversed, server random first. Length for AES-128 is 2 × (20 + 16
        // + 16) = 104, for AES-256 136, for triple DES 2 × (20 + 24 + 8) = 104.
        byte[] keyBlock = prf(securityParameters.masterSecret, "key expansion",
                concat(securityParameters.serverRandom, securityParameters.clientRandom),
                2 * (MAC_SIZE + keySize + blockSize));
        // The key block holds client MAC key, server MAC key, client key, server key, client IV,
        // server IV; each offset += advances past the previous piece before slicing the next.
        int offset = 0;
        byte[] clientMacKey = slice(keyBlock, offset, MAC_SIZE);
        pendingReadMacKey = slice(keyBlock, offset += MAC_SIZE, MAC_SIZE);
        byte[] clientKey = slice(keyBlock, offset += MAC_SIZE, keySize);
        pendingReadKey = slice(keyBlock, offset += keySize, keySize);
        byte[] clientIv = slice(keyBlock, offset += keySize, blockSize);
        pendingReadIv = slice(keyBlock, offset += blockSize, blockSize);

        // Sent before the write MAC and cipher are set, so it goes in plaintext; every later
        // record, starting with Finished, is MACed and encrypted with writeSequence from 0.
        byte[] changeCipherSpec = new byte[] { 1 };
        writeRecord(RT_CHANGE_CIPHER_SPEC, changeCipherSpec, 0, 1);
        writeMac = createMac(clientMacKey);
        writeCipher = createCipher(true, clientKey, clientIv);
        writeSequence = 0;

        // Computed before this Finished enters the hash; adding it afterwards lets the server
        // Finished check cover it.
        byte[] verifyData = calculateVerifyData("client finished");
        ByteArrayOutputStream finished = new ByteArrayOutputStream();
        finished.write(HP_FINISHED);
        StreamUtil.writeUint24(verifyData.length, finished);
        finished.write(verifyData);
        data = finished.toByteArray();
        handshakeHash.update(data, 0, data.length);
        writeRecord(RT_HANDSHAKE, data, 0, data.length);
        // The whole flight goes out together.
        rawOutput.flush();
    }

    private CbcBlockCipher createCipher(boolean forEncryption, byte[] key, byte[] iv) {
        // Mode 3 uses TripleDesEngine, other modes CbcCipher; both are initialized with the key
        // and IV.
        CbcBlockCipher cipher = new CbcBlockCipher(BULK_CIPHERS[chosenSuite] == 3
                ? (Entry) new TripleDesEngine() : (Entry) new CbcCipher());
        cipher.init(forEncryption, new WrappedKey(new KeyBytes(key), iv));
        return cipher;
    }

    private HmacMac createMac(byte[] key) {
        // One HmacMac per direction, keyed once and reused for every record through calculateMac.
        HmacMac mac = new HmacMac(1);
        mac.write(key);
        return mac;
    }

    private byte[] calculateVerifyData(String label) {
        byte[] hash = new byte[36];
        // A new Tls10Digest made from the running hash is finalized, leaving handshakeHash open
        // for later messages; the 36-byte result is the PRF seed for 12 bytes of verify data.
        new Tls10Digest(handshakeHash).doFinal(hash, 0);
        return prf(securityParameters.masterSecret, label, hash, 12);
    }

    /**
     * The TLS 1.0 PRF: P_MD5 over the first half of the secret XOR P_SHA1 over the second half.
     */
    private static byte[] prf(byte[] secret, String label, byte[] seed, int length) {
        // The label's bytes are prepended to the seed.
        byte[] labelSeed = concat(label.getBytes(), seed);
        // Half rounded up: a 48-byte secret splits 24 and 24; a 47-byte one gives 24 and 24 with
        // the second slice starting at 23, sharing the middle byte.
        int half = (secret.length + 1) / 2;
        byte[] md5 = pHash(ByteBuffer.MD5, slice(secret, 0, half), labelSeed, length);
        byte[] sha1 = pHash(ByteBuffer.SHA1, slice(secret, secret.length - half, half), labelSeed, length);
        // The MD5 stream is XORed in place with the SHA1 stream and returned.
        for (int i = 0; i < length; i++) {
            md5[i] ^= sha1[i];
        }
        return md5;
    }

    /**
     * A starts as the seed, each round replaces it by HMAC(A), and output blocks HMAC(A + seed)
     * are appended and the last trimmed; e.g. 48 bytes take three 16-byte MD5 blocks, or three
     * 20-byte SHA1 blocks with 8 bytes of the last used.
     */
    private static byte[] pHash(int digest, byte[] secret, byte[] seed, int length) {
        byte[] out = new byte[length];
        byte[] a = seed;
        int pos = 0;
        while (pos < length) {
            a = hmac(digest, secret, a);
            byte[] block = hmac(digest, secret, concat(a, seed));
            int n = Math.min(block.length, length - pos);
            System.arraycopy(block, 0, out, pos, n);
            pos += n;
        }
        return out;
    }

    /**
     * HMAC with a 64-byte block: inner hash over key XOR 0x36 plus data, outer hash over key XOR
     * 0x5c plus the inner result; keys up to 64 bytes are zero-padded.
     */
    private static byte[] hmac(int type, byte[] key, byte[] data) {
        ByteBuffer digest = new ByteBuffer(type);
        byte[] pad = new byte[64];
        if (key.length > 64) {
            digest.update(key);
            // A key longer than 64 bytes is hashed into the start of pad, the rest staying zero.
            digest.doFinal(pad, 0);
        } else {
            System.arraycopy(key, 0, pad, 0, key.length);
        }
        byte[] inner = new byte[digest.getDigestSize()];
        for (int i = 0; i < 64; i++) {
            digest.putByte((byte) (pad[i] ^ 0x36));
        }
        digest.update(data);
        digest.doFinal(inner, 0);
        for (int i = 0; i < 64; i++) {
            digest.putByte((byte) (pad[i] ^ 0x5c));
        }
        digest.update(inner);
        byte[] result = new byte[inner.length];
        digest.doFinal(result, 0);
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] slice(byte[] a, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(a, offset, b, 0, length);
        return b;
    }

    /**
     * Header is type plus 24-bit length; the message is hashed before sending so the hash holds
     * exactly the sent bytes.
     */
    private void sendHandshakeMessage(short type, byte[] body) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(type);
        StreamUtil.writeUint24(body.length, message);
        message.write(body);
        byte[] data = message.toByteArray();
        handshakeHash.update(data, 0, data.length);
        writeRecord(RT_HANDSHAKE, data, 0, data.length);
        rawOutput.flush();
    }

    /**
     * @return one whole handshake message: type, 24-bit length and body.
     */
    private byte[] readHandshakeMessage() throws IOException {
        // Reads records until the 4-byte header and the whole body are queued; e.g. header 02 00
        // 00 46 needs 4 + 70 = 74 bytes. Alerts and ChangeCipherSpec records are handled in
        // between.
        while (handshakeQueue.length < 4 || handshakeQueue.length < 4 + (((handshakeQueue[1] & 0xFF) << 16)
                | ((handshakeQueue[2] & 0xFF) << 8) | (handshakeQueue[3] & 0xFF))) {
            if (!readRecord()) {
                // Also reached after close_notify, since readRecord then returns false.
                throw new EOFException("connection closed during handshake");
            }
        }
        int length = 4 + (((handshakeQueue[1] & 0xFF) << 16) | ((handshakeQueue[2] & 0xFF) << 8)
                | (handshakeQueue[3] & 0xFF));
        byte[] message = slice(handshakeQueue, 0, length);
        // Whatever follows the message stays queued for the next call.
        handshakeQueue = slice(handshakeQueue, length, handshakeQueue.length - length);
        return message;
    }

    /**
     * Reads and handles one record.
     *
     * @return false at the end of the stream
     */
    private boolean readRecord() throws IOException {
        // No record is read once the connection failed.
        checkFailed();
        int type = rawInput.read();
        if (type < 0) {
            return false;
        }
        int major = StreamUtil.readUint8(rawInput);
        int minor = StreamUtil.readUint8(rawInput);
        int length = StreamUtil.readUint16(rawInput);
        // Only the major version and the length limit of 18432 are checked.
        if (major != 3 || length > MAX_FRAGMENT + 2048) {
            failWithError((short) 2, (short) 22);
        }
        byte[] fragment = new byte[length];
        StreamUtil.readFully(fragment, rawInput);
        if (readCipher != null) {
            // The server's ChangeCipherSpec arrives while readCipher is still null, so it is read
            // in plaintext and only later records are decrypted.
            fragment = decodeFragment((short) type, major, minor, fragment);
        }
        switch (type) {
            case RT_CHANGE_CIPHER_SPEC:
                // Valid only after the client Finished was sent and only as the single byte 1; the
                // pending server keys then take effect.
                if (connectionState != CS_CLIENT_FINISHED_SEND || fragment.length != 1 || fragment[0] != 1) {
                    failWithError((short) 2, (short) 10);
                }
                readMac = createMac(pendingReadMacKey);
                readCipher = createCipher(false, pendingReadKey, pendingReadIv);
                readSequence = 0;
                connectionState = CS_SERVER_CHANGE_CIPHER_SPEC_RECEIVED;
                break;
            case RT_ALERT:
                if (fragment.length < 2) {
                    failWithError((short) 2, (short) 50);
                }
                // Description 0 stops reading: readHandshakeMessage then throws EOFException and
                // readApplicationData returns -1.
                if (fragment[1] == 0) {
                    // close_notify: the peer has finished sending.
                    closed = true;
                    return false;
                }
                // Level 2 ends the connection; alerts of other levels are ignored.
                if (fragment[0] == 2) {
                    failed = true;
                    closeStreams();
                    throw new IOException("TLS alert received: " + fragment[1]);
                }
                break;
            case RT_HANDSHAKE:
                handshakeQueue = concat(handshakeQueue, fragment);
                break;
            case RT_APPLICATION_DATA:
                if (connectionState != CS_DONE) {
                    failWithError((short) 2, (short) 10);
                }
                // Unread bytes are kept, consumed ones dropped, and the new data appended.
                applicationQueue = concat(slice(applicationQueue, applicationOffset,
                        applicationQueue.length - applicationOffset), fragment);
                applicationOffset = 0;
                break;
            default:
                failWithError((short) 2, (short) 10);
        }
        return true;
    }

    /**
     * Decrypts a fragment and checks its padding and MAC.
     */
    private byte[] decodeFragment(short type, int major, int minor, byte[] fragment) throws IOException {
        // A fragment must hold at least a MAC and the padding byte and be whole blocks.
        if (fragment.length < MAC_SIZE + 1 || fragment.length % blockSize != 0) {
            failWithError((short) 2, (short) 21);
        }
        for (int i = 0; i < fragment.length; i += blockSize) {
            readCipher.processBlock(fragment, i, fragment, i);
        }
        // The last byte is the padding length; e.g. 32 bytes ending in 6 leave 32 − 6 − 1 − 20 = 5
        // data bytes, and bytes 25 to 31 must all be 6.
        int padding = fragment[fragment.length - 1] & 0xFF;
        int dataLength = fragment.length - padding - 1 - MAC_SIZE;
        boolean bad = dataLength < 0;
        for (int i = fragment.length - padding - 1; !bad && i < fragment.length; i++) {
            bad = (fragment[i] & 0xFF) != padding;
        }
        if (bad) {
            failWithError((short) 2, (short) 20);
        }
        // The sequence number advances for each record that passed the padding check.
        byte[] mac = calculateMac(readMac, readSequence++, type, major, minor, fragment, dataLength);
        if (!ByteUtil.areEqual(mac, slice(fragment, dataLength, MAC_SIZE))) {
            failWithError((short) 2, (short) 20);
        }
        return slice(fragment, 0, dataLength);
    }

    private static byte[] calculateMac(HmacMac mac, long sequence, short type, int major, int minor,
            byte[] data, int length) {
        // The 13 bytes before the data: 8-byte big-endian sequence, type, major, minor and 16-bit
        // length; writeAt then yields the 20-byte MAC.
        byte[] header = new byte[13];
        for (int i = 0; i < 8; i++) {
            header[i] = (byte) (sequence >> (56 - 8 * i));
        }
        header[8] = (byte) type;
        header[9] = (byte) major;
        header[10] = (byte) minor;
        header[11] = (byte) (length >> 8);
        header[12] = (byte) length;
        mac.writeRange(header, 0, header.length);
        mac.writeRange(data, 0, length);
        byte[] result = new byte[MAC_SIZE];
        mac.writeAt(result, 0);
        return result;
    }

    /**
     * Writes one record, MACed and encrypted once the write cipher is set.
     */
    private void writeRecord(short type, byte[] buf, int offset, int len) throws IOException {
        checkFailed();
        byte[] fragment = slice(buf, offset, len);
        if (writeCipher != null) {
            // The MAC covers the plaintext with version 3.1 and the next write sequence.
            byte[] mac = calculateMac(writeMac, writeSequence++, type, 3, 1, fragment, len);
            // Pads so data, MAC, padding and padding byte fill whole blocks; e.g. 5 bytes with
            // block 16: (5 + 20) % 16 = 9, padding 16 − 1 − 9 = 6, total 32.
            int padding = blockSize - 1 - ((len + MAC_SIZE) % blockSize);
            byte[] encrypted = new byte[len + MAC_SIZE + padding + 1];
            System.arraycopy(fragment, 0, encrypted, 0, len);
            System.arraycopy(mac, 0, encrypted, len, MAC_SIZE);
            for (int i = len + MAC_SIZE; i < encrypted.length; i++) {
                encrypted[i] = (byte) padding;
            }
            for (int i = 0; i < encrypted.length; i += blockSize) {
                writeCipher.processBlock(encrypted, i, encrypted, i);
            }
            fragment = encrypted;
        }
        // Header: type, version written at offset 1, then the 16-bit fragment length.
        byte[] record = new byte[5 + fragment.length];
        record[0] = (byte) type;
        StreamUtil.writeVersion(record, 1);
        record[3] = (byte) (fragment.length >> 8);
        record[4] = (byte) fragment.length;
        System.arraycopy(fragment, 0, record, 5, fragment.length);
        // Not flushed here; callers flush.
        rawOutput.write(record);
    }

    private void checkFailed() throws IOException {
        if (failed) {
            throw new IOException("TLS connection failed");
        }
    }

    /**
     * @return the host name the connection was made to, for the certificate check.
     */
    public String getPeerHost() {
        return peerHost;
    }

    public HandshakeParams getSecurityParameters() {
        return securityParameters;
    }

    public Encryptor getRandom() {
        if (random == null) {
            // Fetched once and cached for the client random.
            random = SettingsStore.app.getConfig();
        }
        return random;
    }

    /**
     * Decrypted application data.
     */
    public InputStream getInputStream() {
        if (tlsInput == null) {
            tlsInput = new InputStream() {
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // One byte through the array read; -1 at the end, else the byte as 0 to 255.
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    return readApplicationData(b, off, len);
                }

                public int available() {
                    // Counts only data already decrypted; nothing is read from the network.
                    return applicationQueue.length - applicationOffset;
                }

                public void close() throws IOException {
                    TlsProtocolHandler.this.close();
                }
            };
        }
        return tlsInput;
    }

    /**
     * Blocks until at least one byte or the end; may return fewer than len.
     */
    private int readApplicationData(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // Records of other types or empty application records leave the queue empty, so reading
        // goes on.
        while (applicationOffset == applicationQueue.length) {
            if (closed || !readRecord()) {
                return -1;
            }
        }
        int n = Math.min(len, applicationQueue.length - applicationOffset);
        System.arraycopy(applicationQueue, applicationOffset, b, off, n);
        applicationOffset += n;
        return n;
    }

    /**
     * Application data written here goes out in records.
     */
    public OutputStream getOutputStream() {
        if (tlsOutput == null) {
            // Created once, wrapping this handler.
            tlsOutput = new ByteSinkStream(this);
        }
        return tlsOutput;
    }

    /**
     * Sends application data as one or more records.
     */
    public void write(byte[] buf, int offset, int len) throws IOException {
        // Set after close_notify arrives or the streams close.
        if (closed) {
            throw new IOException("TLS connection closed");
        }
        while (len > 0) {
            // Cut into records of at most 16384 bytes; e.g. 40000 bytes go as 16384, 16384 and
            // 7232.
            int n = Math.min(len, MAX_FRAGMENT);
            writeRecord(RT_APPLICATION_DATA, buf, offset, n);
            offset += n;
            len -= n;
        }
    }

    public void flush() throws IOException {
        rawOutput.flush();
    }

    /**
     * Sends an alert record. A fatal alert ends the connection.
     */
    public void sendAlert(short alertLevel, short alertDescription) throws IOException {
        // Nothing is sent once the connection failed.
        if (failed) {
            return;
        }
        byte[] alert = new byte[] { (byte) alertLevel, (byte) alertDescription };
        try {
            writeRecord(RT_ALERT, alert, 0, 2);
            rawOutput.flush();
        } finally {
            // A fatal alert closes the streams even if sending it failed.
            if (alertLevel == 2) {
                failed = true;
                closeStreams();
            }
        }
    }

    /**
     * Sends the alert, closes the connection and throws.
     */
    public void failWithError(short alertLevel, short alertDescription) throws IOException {
        // A failure to send the alert is swallowed; this method always ends by throwing.
        try {
            sendAlert(alertLevel, alertDescription);
        } catch (IOException e) {
            // the connection is lost already
        }
        failed = true;
        closeStreams();
        throw new IOException("TLS handshake failed, alert " + alertDescription);
    }

    private void closeStreams() {
        // Set first, so reads return -1 and write refuses from now on.
        closed = true;
        try {
            rawInput.close();
        } catch (IOException e) {
            // ignore
        }
        try {
            rawOutput.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Sends close_notify and closes the underlying streams.
     */
    public void close() throws IOException {
        // A second call does nothing; close_notify goes out only after a completed handshake, and
        // afterwards failed makes checkFailed reject any record I/O.
        if (failed) {
            return;
        }
        try {
            if (connectionState == CS_DONE) {
                writeRecord(RT_ALERT, new byte[] { 1, 0 }, 0, 2);
                rawOutput.flush();
            }
        } finally {
            failed = true;
            closeStreams();
        }
    }
}
