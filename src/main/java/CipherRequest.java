/**
 * Input to a key agreement: the group parameters and the random source for the private value.
 */
public class CipherRequest {
    private Encryptor random;
    private CipherParams params;
    private BigNumber x = null;

    public CipherRequest(Encryptor random, CipherParams params) {
        this.random = random;
        this.params = params;
    }

    public Encryptor getRandom() {
        return random;
    }

    public CipherParams getParameters() {
        return params;
    }

    /**
     * The private value, drawn once from the random source with one bit less than p.
     */
    public BigNumber getX() {
        // Drawn on the first call only; later calls return the same value.
        if (x == null) {
            x = new BigNumber(params.getP().bitLength() - 1, random);
        }
        return x;
    }
}
