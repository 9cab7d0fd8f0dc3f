/**
 * Symmetric encryption of byte ranges under one key. encrypt pads to whole blocks and decrypt
 * removes that padding; pad and unpad add or check one more padding layer when a caller needs it.
 */
public interface Crypter {
    byte[] encrypt(byte[] data, int offset, int length);

    /**
     * The range must be whole blocks as encrypt produced them. The padding is removed from the
     * result.
     */
    byte[] decrypt(byte[] data, int offset, int length);

    byte[] decrypt(byte[] data);

    /** Pads to a whole number of blocks (PKCS#5 style, always at least one byte). */
    byte[] pad(byte[] data, int offset, int length);

    /** Removes padding added by pad; throws IllegalArgumentException when it is not valid. */
    byte[] unpad(byte[] data);
}
