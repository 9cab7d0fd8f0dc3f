/**
 * A signer/verifier: initialise with a key, feed data, then produce or check a signature.
 */
public interface Params {
    void init(boolean forSigning, AsymmetricKeyParameter key);

    void update(byte[] input, int offset, int length);

    /**
     * Produces the signature over all data fed since init.
     */
    byte[] doFinal();

    boolean verify(byte[] signature);
}
