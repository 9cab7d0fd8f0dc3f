/**
 * The key pair an Agreement generates: the public part and the private part.
 */
public class AgreementResult {
    private final AsymmetricKeyParameter key;
    private final CipherState secret;

    /**
     * Both parts are stored as given, without checks; null is kept.
     */
    public AgreementResult(AsymmetricKeyParameter key, CipherState secret) {
        this.key = key;
        this.secret = secret;
    }

    /** The public key. */
    public AsymmetricKeyParameter getKey() {
        return key;
    }

    /** The private key. */
    public CipherState getSecret() {
        return secret;
    }
}
