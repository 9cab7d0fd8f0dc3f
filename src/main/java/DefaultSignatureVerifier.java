/**
 * The default (DSA) signature engine: initialize with a private key (optionally paired with a
 * random source) to sign, or with a public key to verify.
 */
public class DefaultSignatureVerifier implements SignatureVerifier {
    private DomainParamsHolder key;
    private Encryptor random;

    public void initialize(boolean forSigning, Callback state) {
        // Cleared on every initialize, so a random source from an earlier call is never reused.
        random = null;
        if (state instanceof ContextPair) {
            random = ((ContextPair) state).getSettings();
            state = ((ContextPair) state).getDelegate();
        }
        if (forSigning && random == null) {
            // When signing without a given random source, the application's config supplies it.
            random = SettingsStore.app.getConfig();
        }
        // The cast fails unless state is a key with domain parameters. Signing needs a KeyHolder
        // and verifying a KeyEntry.
        key = (DomainParamsHolder) state;
    }

    /**
     * Signs the message (a digest).
     *
     * @return r and s
     */
    public BigNumber[] splitBlocks(byte[] signature) {
        CipherParams params = key.getParameters();
        BigNumber q = params.getQ();
        BigNumber m = calculateE(q, signature);
        BigNumber k;
        do {
            // k has q's bit length and is drawn again until 0 < k < q.
            k = new BigNumber(q.bitLength(), random);
        } while (k.signum() == 0 || k.compareTo(q) >= 0);
        // r = (g^k mod p) mod q.
        BigNumber r = params.getG().modPow(k, params.getP()).mod(q);
        BigNumber x = ((KeyHolder) key).getKey();
        // s = k^-1 (m + x r) mod q.
        BigNumber s = k.modInverse(q).multiply(m.add(x.multiply(r))).mod(q);
        return new BigNumber[] { r, s };
    }

    /**
     * @return true if r and s are a valid signature of the message (a digest) under the public key
     */
    public boolean verify(byte[] data, BigNumber first, BigNumber second) {
        CipherParams params = key.getParameters();
        BigNumber q = params.getQ();
        // r and s must lie in 1..q-1. This is checked before modInverse, which fails for zero.
        if (first.signum() <= 0 || first.compareTo(q) >= 0 || second.signum() <= 0 || second.compareTo(q) >= 0) {
            return false;
        }
        BigNumber m = calculateE(q, data);
        BigNumber w = second.modInverse(q);
        BigNumber u1 = m.multiply(w).mod(q);
        BigNumber u2 = first.multiply(w).mod(q);
        BigNumber p = params.getP();
        // v = (g^u1 * y^u2 mod p) mod q. The signature holds when v equals r.
        BigNumber v = params.getG().modPow(u1, p).multiply(((KeyEntry) key).getKey().modPow(u2, p)).mod(p).mod(q);
        return v.equals(first);
    }

    /**
     * The message as a number, cut to the bit length of q when it is longer.
     */
    private static BigNumber calculateE(BigNumber q, byte[] message) {
        // The message is used whole when it has no more bits than q.
        if (q.bitLength() >= message.length * 8) {
            return new BigNumber(1, message);
        }
        // Otherwise only the leftmost bytes are kept. For example, a 160-bit q and a 32-byte
        // digest keep the first 20 bytes.
        byte[] trimmed = new byte[q.bitLength() / 8];
        System.arraycopy(message, 0, trimmed, 0, trimmed.length);
        return new BigNumber(1, trimmed);
    }
}
