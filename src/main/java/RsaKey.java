import java.io.IOException;

/**
 * An RSA key: modulus and exponent. The static helpers check an ssh-rsa signature through SshKey.
 */
public class RsaKey extends AsymmetricKeyParameter {
    private final BigNumber modulus;
    private final BigNumber exponent;

    public RsaKey(boolean isPrivate, BigNumber modulus, BigNumber exponent) {
        super(isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public BigNumber getModulus() {
        return modulus;
    }

    public BigNumber getExponent() {
        return exponent;
    }

    /** A public key from an ssh-rsa key blob. */
    public static RsaKey fromBlob(byte[] blob) throws IOException {
        SshKey key = SshKey.decodeRsaPublicKey(blob);
        return new RsaKey(false, key.getModulus(), key.getPublicExponent());
    }

    /** An ssh-rsa signature blob. */
    public static SshKey parseSignature(byte[] signature) throws IOException {
        return SshKey.decodeRsaSignature(signature);
    }

    /** Checks a PKCS#1 signature of data made with the private half of key. */
    public static boolean verify(byte[] data, SshKey signature, RsaKey key) throws IOException {
        return SshKey.verifyPkcs1(data, signature,
                SshKey.createRsaPublicKey(key.getExponent(), key.getModulus()));
    }
}
