/**
 * A symmetric cipher in a chaining mode, set up by cipher mode number with key and IV.
 */
public interface SymmetricCipher {
    int getIvSize();

    int getKeySize();

    /**
     * Block size in which processBlocks expects len to come in whole multiples.
     */
    int getBlockSize2();

    /** Direction 0 encrypts, anything else decrypts; a null IV sends the key alone. */
    void configure(int direction, byte[] key, byte[] iv);

    /** Processes whole blocks only. */
    void processBlocks(byte[] in, int inOff, int len, byte[] out, int outOff);
}
