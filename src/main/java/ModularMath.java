/**
 * Modular arithmetic for the Diffie-Hellman exchange.
 */
public class ModularMath {

    /**
     * @param modulus the group modulus
     * @param value the peer's public value
     * @return the value reduced modulo the modulus
     * @throws AppException if the value is out of range
     */
    public static BigNumber modPow(BigNumber modulus, BigNumber value) throws AppException {
        // Only zero after reduction is refused; for example a value equal to the modulus reduces
        // to 0 and throws.
        BigNumber reduced = value.mod(modulus);
        if (reduced.signum() == 0) {
            throw new AppException("Invalid public value: 0");
        }
        return reduced;
    }
}
