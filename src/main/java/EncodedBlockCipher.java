/**
 * PKCS#1 v1.5 padding around an RSA block cipher: type 1 (0xFF filler) with a private key, type 2
 * (random non-zero filler) with a public key.
 */
public class EncodedBlockCipher {
    /**
     * Minimum overhead of a block: the type byte, at least eight filler bytes and the zero
     * separator. Encryption therefore accepts ten bytes fewer than the engine's block, and
     * decoding rejects data that starts before index 10.
     */
    private static final int HEADER_LENGTH = 10;

    private final RsaBlockCipher engine;
    /**
     * Source of the type 2 filler bytes, taken from a ContextPair in init; when a bare key is
     * given it is null and fillRandom uses a new SecureRandom.
     */
    private Encryptor random;
    private boolean forEncryption;
    private boolean forPrivateKey;

    public EncodedBlockCipher(RsaBlockCipher engine) {
        this.engine = engine;
    }

    /**
     * Must be called before processBlock; the engine receives the parameter as given, pair
     * included, while the key itself decides the block type.
     */
    public void init(boolean forEncryption, Callback param) {
        AsymmetricKeyParameter kParam;
        if (param instanceof ContextPair) {
            ContextPair pair = (ContextPair) param;
            this.random = pair.getSettings();
            kParam = (AsymmetricKeyParameter) pair.getDelegate();
        } else {
            this.random = null;
            kParam = (AsymmetricKeyParameter) param;
        }
        engine.init(forEncryption, param);
        this.forPrivateKey = kParam.isPrivate();
        this.forEncryption = forEncryption;
    }

    public int getInputBlockSize() {
        int baseBlockSize = engine.getInputBlockSize();
        // Example: an engine input block of 127 bytes allows at most 117 data bytes when
        // encrypting.
        return forEncryption ? baseBlockSize - HEADER_LENGTH : baseBlockSize;
    }

    public int getOutputBlockSize() {
        int baseBlockSize = engine.getOutputBlockSize();
        return forEncryption ? baseBlockSize : baseBlockSize - HEADER_LENGTH;
    }

    public byte[] processBlock(byte[] in, int inOff, int inLen) throws CipherTextException {
        return forEncryption ? encodeBlock(in, inOff, inLen) : decodeBlock(in, inOff, inLen);
    }

    private void fillRandom(byte[] block, int from, int to) {
        byte[] b = new byte[1];
        java.security.SecureRandom fallback = random == null ? new java.security.SecureRandom() : null;
        for (int i = from; i < to; i++) {
            // Zero bytes are drawn again, because a zero in the filler would be read as the
            // separator when decoding.
            do {
                if (random != null) {
                    random.read(b);
                } else {
                    fallback.nextBytes(b);
                }
            } while (b[0] == 0);
            block[i] = b[0];
        }
    }

    private byte[] encodeBlock(byte[] in, int inOff, int inLen) {
        if (inLen > getInputBlockSize()) {
            throw new IllegalArgumentException("input data too large");
        }
        // The data is right-aligned: filler from index 1, the zero just before the data, the data
        // at the end.
        byte[] block = new byte[engine.getInputBlockSize()];
        if (forPrivateKey) {
            block[0] = 0x01;
            // Example: block 127 and inLen 100 give filler at 1 to 25, the zero at 26 and the data
            // at 27 to 126.
            for (int i = 1; i != block.length - inLen - 1; i++) {
                block[i] = (byte) 0xFF;
            }
        } else {
            block[0] = 0x02;
            fillRandom(block, 1, block.length - inLen - 1);
        }
        block[block.length - inLen - 1] = 0x00;
        System.arraycopy(in, inOff, block, block.length - inLen, inLen);
        return engine.processBlock(block, 0, block.length);
    }

    private byte[] decodeBlock(byte[] in, int inOff, int inLen) throws CipherTextException {
        byte[] block = engine.processBlock(in, inOff, inLen);
        // Decoding needs at least the engine's output block size minus the ten-byte header.
        if (block.length < getOutputBlockSize()) {
            throw new CipherTextException("block truncated");
        }
        byte type = block[0];
        if (type != 1 && type != 2) {
            throw new CipherTextException("unknown block type");
        }
        int start;
        // Scans for the first zero byte; for type 1 every filler byte before it must be 0xFF,
        // while type 2 filler is not checked.
        for (start = 1; start != block.length; start++) {
            byte pad = block[start];
            if (pad == 0) {
                break;
            }
            if (type == 1 && pad != (byte) 0xff) {
                throw new CipherTextException("block padding incorrect");
            }
        }
        // Moves past the zero. When no zero was found, start becomes block.length + 1 and fails
        // the first test below.
        start++;
        if (start > block.length || start < HEADER_LENGTH) {
            throw new CipherTextException("no data in block");
        }
        byte[] result = new byte[block.length - start];
        System.arraycopy(block, start, result, 0, result.length);
        return result;
    }
}
