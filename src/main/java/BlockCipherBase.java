/**
 * Signature transform over a signature engine (DSA style): subclasses supply the engine.
 */
abstract class BlockCipherBase implements Transform {

    protected abstract SignatureVerifier createEngine();

    public byte[] transform(AsymmetricKeyParameter key, byte[] data) throws AppException {
        throw new RuntimeException("GAP: BlockCipherBase.transform");
    }

    public Params createParams(AsymmetricKeyParameter key) {
        throw new RuntimeException("GAP: BlockCipherBase.createParams");
    }
}
