/**
 * Counter mode (SIC) around a block cipher: the counter block starts at the IV, is encrypted and
 * XORed with the data, and is then incremented as a big-endian number.
 */
public class CtrBlockCipher implements Entry {
    private final Entry cipher;
    private final int blockSize;
    private final byte[] iv;
    /**
     * Holds the current counter value; it is advanced after each block.
     */
    private final byte[] counter;
    /**
     * Receives the encrypted counter, which is the keystream XORed with the data.
     */
    private final byte[] counterOut;

    public CtrBlockCipher(Entry cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.iv = new byte[blockSize];
        this.counter = new byte[blockSize];
        this.counterOut = new byte[blockSize];
    }

    public void init(boolean forEncryption, Callback params) throws IllegalArgumentException {
        if (params instanceof WrappedKey) {
            WrappedKey wrapped = (WrappedKey) params;
            byte[] initVector = wrapped.getBytes();
            // Only min(iv.length, initVector.length) bytes are copied, so any IV bytes beyond the
            // block size are ignored.
            System.arraycopy(initVector, 0, iv, 0, Math.min(iv.length, initVector.length));
            // Must follow the copy above, because reset loads the counter from iv; calling it
            // first would start from the old IV.
            reset();
            // The counter is always encrypted, in both directions.
            cipher.init(true, wrapped.getWrapped());
        } else {
            // Without a WrappedKey the counter restarts from the IV already held, which is all
            // zeros if none was ever given.
            reset();
            cipher.init(true, params);
        }
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    /**
     * Encryption and decryption take the same path, because XORing the same keystream twice
     * restores the input.
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
            throws DataLengthException, IllegalStateException {
        if (inOff + blockSize > in.length) {
            throw new DataLengthException("input buffer too short");
        }
        if (outOff + blockSize > out.length) {
            throw new DataLengthException("output buffer too short");
        }
        cipher.processBlock(counter, 0, counterOut, 0);
        for (int i = 0; i < blockSize; i++) {
            out[outOff + i] = (byte) (counterOut[i] ^ in[inOff + i]);
        }
        // Big-endian increment with carry: a counter ending in 0x00 0xFF becomes 0x01 0x00. If
        // every byte wraps, the counter returns to all zeros.
        for (int i = counter.length - 1; i >= 0; i--) {
            if (++counter[i] != 0) {
                break;
            }
        }
        return blockSize;
    }

    public void reset() {
        System.arraycopy(iv, 0, counter, 0, counter.length);
        cipher.reset();
    }
}
