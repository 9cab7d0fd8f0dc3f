/**
 * Signs or verifies with an asymmetric block cipher over a digest of the data: the signature is
 * the cipher applied to the digest.
 */
public class CipherSigner implements Params {
    private final EncodedBlockCipher engine;
    private final ByteSink digest;
    /**
     * Set by init; it picks whether doFinal or verify may run. Before any init it is false, so
     * doFinal throws.
     */
    private boolean forSigning;

    public CipherSigner(EncodedBlockCipher engine, ByteSink digest) {
        this.engine = engine;
        this.digest = digest;
    }

    public void init(boolean forSigning, AsymmetricKeyParameter key) {
        init(forSigning, (Callback) key);
    }

    public void init(boolean forSigning, Callback params) {
        this.forSigning = forSigning;
        // Only the private/public check looks inside a ContextPair at its delegate; the engine
        // still receives params exactly as passed.
        AsymmetricKeyParameter k = (AsymmetricKeyParameter) (params instanceof ContextPair
                ? ((ContextPair) params).getDelegate() : params);
        if (forSigning && !k.isPrivate()) {
            throw new IllegalArgumentException("signing requires private key");
        }
        if (!forSigning && k.isPrivate()) {
            throw new IllegalArgumentException("verification requires public key");
        }
        // Clears the digest, so data fed before a re-init never counts toward the signature.
        reset();
        engine.init(forSigning, params);
    }

    public void update(byte input) {
        update(new byte[] { input }, 0, 1);
    }

    public void update(byte[] input, int inOff, int length) {
        digest.update(input, inOff, length);
    }

    private byte[] hash() {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /** The signature of the data fed so far. */
    public byte[] doFinal() {
        if (!forSigning) {
            throw new IllegalStateException("CipherSigner not initialised for signature generation.");
        }
        byte[] hash = hash();
        try {
            // The engine runs on the bare hash bytes, with nothing wrapped around them first.
            return engine.processBlock(hash, 0, hash.length);
        } catch (CipherTextException e) {
            throw new IllegalStateException("signature failed: " + e);
        }
    }

    /** True when signature matches the data fed so far. */
    public boolean verify(byte[] signature) {
        if (forSigning) {
            throw new IllegalStateException("CipherSigner not initialised for verification");
        }
        byte[] hash = hash();
        try {
            // The engine run over the signature recovers the signed hash, which must then match
            // the freshly computed one.
            byte[] sig = engine.processBlock(signature, 0, signature.length);
            if (sig.length != hash.length) {
                return false;
            }
            // The byte differences are ORed together and every byte is visited with no early exit;
            // a length mismatch has already returned false.
            int diff = 0;
            for (int i = 0; i < hash.length; i++) {
                diff |= sig[i] ^ hash[i];
            }
            return diff == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void reset() {
        digest.reset();
    }
}
