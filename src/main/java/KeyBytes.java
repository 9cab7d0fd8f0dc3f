/**
 * Raw key bytes handed to a cipher.
 */
public class KeyBytes implements Callback {
    private final byte[] key;

    public KeyBytes(byte[] key) {
        this(key, 0, key.length);
    }

    public KeyBytes(byte[] key, int offset, int length) {
        // The given range is copied, so later changes to the caller's array do not reach the key.
        this.key = new byte[length];
        System.arraycopy(key, offset, this.key, 0, length);
    }

    /**
     * getKey and getBytes both return this same internal array, not a copy.
     */
    public byte[] getKey() {
        return key;
    }

    public byte[] getBytes() {
        return key;
    }
}
