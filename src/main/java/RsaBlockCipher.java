/**
 * RSA on byte blocks, through the RsaCipher core.
 */
public class RsaBlockCipher {
    private final RsaCipher core = new RsaCipher();

    public void init(boolean forEncryption, Callback param) {
        core.init(forEncryption, param);
    }

    public int getInputBlockSize() {
        return core.getInputBlockSize();
    }

    public int getOutputBlockSize() {
        return core.getOutputBlockSize();
    }

    public byte[] processBlock(byte[] in, int inOff, int inLen) {
        return core.convertOutput(core.processBlock(core.convertInput(in, inOff, inLen)));
    }
}
