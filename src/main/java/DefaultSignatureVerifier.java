/**
 * The default (DSA) signature engine.
 */
public class DefaultSignatureVerifier implements SignatureVerifier {

    public void initialize(boolean forSigning, Callback state) {
        throw new RuntimeException("GAP: DefaultSignatureVerifier.initialize");
    }

    public BigNumber[] splitBlocks(byte[] signature) {
        throw new RuntimeException("GAP: DefaultSignatureVerifier.splitBlocks");
    }

    public boolean verify(byte[] data, BigNumber first, BigNumber second) {
        throw new RuntimeException("GAP: DefaultSignatureVerifier.verify");
    }
}
