/**
 * Shared modular arithmetic helper.
 */
public class KeyDerivation {
    /**
     * This is one shared instance with no state.
     */
    public static final KeyDerivation INSTANCE = new KeyDerivation();

    /** base ^ exponent mod modulus. */
    public BigNumber modPow(BigNumber base, BigNumber exponent, BigNumber modulus) {
        // This method only delegates to BigNumber.modPow.
        return base.modPow(exponent, modulus);
    }
}
