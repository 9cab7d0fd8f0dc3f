/**
 * Modular arithmetic for the Diffie-Hellman exchange.
 */
public class ModularMath {

    /**
     * @param modulus the group modulus
     * @param value the peer's public value
     * @throws AppException if the value is out of range
     */
    public static BigNumber modPow(BigNumber modulus, BigNumber value) throws AppException {
        throw new RuntimeException("GAP: ModularMath.modPow");
    }
}
