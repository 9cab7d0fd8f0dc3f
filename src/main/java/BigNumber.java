/*
 * Immutable wrapper: each arithmetic method returns a new BigNumber over the BigInteger result. A
 * new BigNumber starts with a null cancelFlag, so the flag must be set on the number whose modPow
 * is called. modPow checks it only before and after the computation, so a cancel takes effect only
 * at those two points.
 */
import java.math.BigInteger;

/**
 * Arbitrary precision integer; java.math.BigInteger does the arithmetic.
 */
public class BigNumber {

    public static final BigNumber ZERO = new BigNumber(BigInteger.ZERO);

    public static final BigNumber ONE = new BigNumber(BigInteger.ONE);

    /** Shared cancel flag of a long running operation; cancelFlag[0] set stops modPow. */
    public boolean[] cancelFlag;

    private final BigInteger value;

    private BigNumber(BigInteger value) {
        this.value = value;
    }

    /** Two's complement big-endian bytes. */
    public BigNumber(byte[] bytes) {
        this.value = new BigInteger(bytes);
    }

    /** Sign and big-endian magnitude. */
    public BigNumber(int signum, byte[] magnitude) {
        this.value = new BigInteger(signum, magnitude);
    }

    /** A random non-negative number below 2^bits, bytes taken from the given source. */
    public BigNumber(int bits, Encryptor random) {
        // Example: bits 12 gives two random bytes and excess 4, so the first byte is masked with
        // 0x0f and the value is below 4096; bits 16 masks with 0xff and keeps all bits; bits 0
        // leaves the array empty, reads no random bytes and gives zero.
        if (bits < 0) {
            throw new IllegalArgumentException("bits must be non-negative");
        }
        byte[] bytes = new byte[(bits + 7) / 8];
        if (bytes.length > 0) {
            random.read(bytes);
            int excess = bytes.length * 8 - bits;
            bytes[0] &= (byte) ((1 << (8 - excess)) - 1);
        }
        // Signum 1 reads the bytes as a magnitude, so the result is non-negative even when the
        // first byte's top bit is set.
        this.value = new BigInteger(1, bytes);
    }

    public static BigNumber valueOf(long n) {
        return new BigNumber(BigInteger.valueOf(n));
    }

    /**
     * The unchecked exception ends the calling operation like any other failure.
     */
    private void checkCancel() {
        if (cancelFlag != null && cancelFlag[0]) {
            throw new RuntimeException("cancelled");
        }
    }

    public BigNumber add(BigNumber n) {
        return new BigNumber(value.add(n.value));
    }

    public BigNumber subtract(BigNumber n) {
        return new BigNumber(value.subtract(n.value));
    }

    public BigNumber multiply(BigNumber n) {
        return new BigNumber(value.multiply(n.value));
    }

    /**
     * mod is never negative and throws ArithmeticException unless n is positive, while remainder
     * keeps the dividend's sign: -7 mod 3 is 2, -7 remainder 3 is -1.
     */
    public BigNumber mod(BigNumber n) {
        return new BigNumber(value.mod(n.value));
    }

    public BigNumber remainder(BigNumber n) {
        return new BigNumber(value.remainder(n.value));
    }

    /**
     * Throws ArithmeticException when no inverse exists, for example when the two numbers share a
     * factor.
     */
    public BigNumber modInverse(BigNumber n) {
        return new BigNumber(value.modInverse(n.value));
    }

    public BigNumber modPow(BigNumber exponent, BigNumber modulus) {
        checkCancel();
        BigNumber r = new BigNumber(value.modPow(exponent.value, modulus.value));
        checkCancel();
        return r;
    }

    public int bitLength() {
        return value.bitLength();
    }

    public int signum() {
        return value.signum();
    }

    public boolean isProbablePrime(int certainty) {
        return value.isProbablePrime(certainty);
    }

    public int compareTo(BigNumber n) {
        return value.compareTo(n.value);
    }

    /** True when this number is at least n. */
    public boolean greaterOrEqual(int n) {
        return value.compareTo(BigInteger.valueOf(n)) >= 0;
    }

    /**
     * May start with a sign byte: 128 gives 0x00 0x80, the zero that Asn1Codec.encode strips.
     */
    public byte[] toByteArray() {
        return value.toByteArray();
    }

    /**
     * Keeps only the low 32 bits, so larger values wrap.
     */
    public int intValue() {
        return value.intValue();
    }

    public boolean equals(Object o) {
        return (o instanceof BigNumber) && ((BigNumber) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }

    public String toString(int radix) {
        return value.toString(radix);
    }
}
