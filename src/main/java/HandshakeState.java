/**
 * SRP-6a client state of a handshake (RFC 5054): computes the client's public value and the shared
 * secret from the group the server sent.
 */
public class HandshakeState {
    /**
     * All three of n, g and digest stay null until computeMasterSecret has run. It must therefore
     * come before computeParams and computeSecret.
     */
    private BigNumber n;
    private BigNumber g;
    private Sha1Digest digest;
    private BigNumber a;
    private BigNumber publicA;
    private BigNumber x;

    public HandshakeState() {
    }

    /**
     * @param salt the salt the server sent
     * @param identity the user's identity
     * @param password the user's password
     * @return the client's public value A = g^a mod N.
     */
    public BigNumber computeParams(byte[] salt, byte[] identity, byte[] password) {
        // x = H(salt | H(identity ":" password))
        digest.update(identity, 0, identity.length);
        // The inner hash covers identity, a single ':' byte, then password, in that order.
        digest.update((byte) ':');
        digest.update(password, 0, password.length);
        byte[] inner = new byte[digest.getDigestSize()];
        digest.doFinal(inner, 0);
        // The salt goes first and the inner hash second. Swapping them changes x.
        digest.update(salt, 0, salt.length);
        digest.update(inner, 0, inner.length);
        x = hash();
        // The private exponent gets half the bit length of N, capped at 256. For example, a
        // 1024-bit N gives min(256, 512) = 256 bits.
        int bits = Math.min(256, n.bitLength() / 2);
        // A zero exponent would make A equal 1, so it is drawn again.
        do {
            a = new BigNumber(bits, SettingsStore.app.getConfig());
        } while (a.signum() == 0);
        publicA = g.modPow(a, n);
        return publicA;
    }

    /**
     * @return the shared secret S = (B - k * g^x)^(a + u * x) mod N for the server's public value.
     */
    public BigNumber computeSecret(BigNumber serverValue) throws AppException {
        // u, k and the exponent need publicA, x and a, which only computeParams sets.
        // computeSecret must follow it.
        BigNumber b = ModularMath.modPow(n, serverValue);
        BigNumber u = hashPadded(publicA, b);
        BigNumber k = hashPadded(n, g);
        // The exponent a + u * x is used as it is, not reduced.
        BigNumber exponent = u.multiply(x).add(a);
        // k * g^x is reduced mod N before the subtraction, and the difference is reduced again.
        BigNumber base = b.subtract(g.modPow(x, n).multiply(k).mod(n)).mod(n);
        return base.modPow(exponent, n);
    }

    /**
     * Takes the group (N, g) and the digest for the computations.
     */
    public void computeMasterSecret(BigNumber p, BigNumber g, Sha1Digest digest, HandshakeParams params) {
        this.n = p;
        this.g = g;
        this.digest = digest;
    }

    /**
     * H(PAD(first) | PAD(second)), each padded to the length of N.
     */
    private BigNumber hashPadded(BigNumber first, BigNumber second) {
        // This is the byte length of N. For example, a 1024-bit N gives (1024 + 7) / 8 = 128 bytes
        // per value.
        int length = (n.bitLength() + 7) / 8;
        byte[] one = pad(Asn1Codec.encode(first), length);
        byte[] two = pad(Asn1Codec.encode(second), length);
        digest.update(one, 0, one.length);
        digest.update(two, 0, two.length);
        return hash();
    }

    private BigNumber hash() {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return new BigNumber(1, out);
    }

    /**
     * Shorter values get leading zero bytes, e.g. 3 bytes padded to 5 become 00 00 b0 b1 b2.
     * Values that are already long enough come back unchanged.
     */
    private static byte[] pad(byte[] value, int length) {
        if (value.length >= length) {
            return value;
        }
        byte[] padded = new byte[length];
        System.arraycopy(value, 0, padded, length - value.length, value.length);
        return padded;
    }
}
