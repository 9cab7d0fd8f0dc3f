/**
 * Diffie-Hellman agreement: init with the own private key, then process the peer's public key to
 * get the shared secret.
 */
public class CipherEngine {
    private CipherState key;
    private CipherParams params;

    public void init(CipherState key) {
        this.key = key;
        this.params = key.getParameters();
    }

    public BigNumber process(KeyParametersHolder pub) {
        if (key == null) {
            throw new IllegalStateException("agreement not initialised");
        }
        // A public key without parameters is accepted and computed in this side's group.
        if (pub.getParameters() != null && !pub.getParameters().equals(params)) {
            throw new IllegalArgumentException("Diffie-Hellman public key has wrong parameters.");
        }
        // Shared secret = peer public key ^ own private key mod p.
        return pub.getKey().modPow(key.getKey(), params.getP());
    }
}
