/*
 * Wraps a JDK SHA-256 MessageDigest: update absorbs seed bytes, and doFinal emits the 32-byte
 * digest and resets it for the next round.
 */
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 that collects seed material and gives 32 bytes; doFinal resets it.
 */
public class SeedHash {
    private final MessageDigest digest;

    public SeedHash() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so the constructor declares no
            // throws clause.
            throw new RuntimeException("SHA-256 not available");
        }
    }

    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    public int getDigestSize() {
        return 32;
    }

    /** Writes 32 bytes at outOff. */
    public int doFinal(byte[] out, int outOff) {
        byte[] d = digest.digest();
        // out needs at least 32 bytes from outOff, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(d, 0, out, outOff, d.length);
        return d.length;
    }

    public void reset() {
        digest.reset();
    }
}
