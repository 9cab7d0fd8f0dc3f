/**
 * Adds cipher block chaining to an inner block cipher. init records the direction and takes an
 * initial vector from a WrappedKey argument when given. It resets the chaining value to that
 * vector and initializes the inner cipher with the wrapped key or the plain argument. Encrypting
 * XORs each plaintext block into the chaining value before the inner cipher and keeps the
 * ciphertext as the next value. Decrypting runs the inner cipher and XORs the result with the
 * previous ciphertext, and reset restores the chain to the stored vector.
 */
public class CbcBlockCipher
    implements Entry {
  private byte[] iv;
  private byte[] cbcV;
  private byte[] cbcNextV;
  private int blockSize;
  private Entry cipher = null;
  private boolean encrypting;

  public CbcBlockCipher(final Entry cipher) {
    this.cipher = cipher;
    this.blockSize = cipher.getBlockSize();
    this.iv = new byte[this.blockSize];
    this.cbcV = new byte[this.blockSize];
    this.cbcNextV = new byte[this.blockSize];
  }

  public void init(final boolean forEncryption, final Callback callback)
      throws IllegalArgumentException {
    this.encrypting = forEncryption;
    if (callback instanceof WrappedKey) {
      final WrappedKey wrappedKey = (WrappedKey) callback;
      final byte[] initVector = wrappedKey.getBytes();
      if (initVector.length != this.blockSize) {
        throw new IllegalArgumentException(
            "initialisation vector must be the same length as block size");
      }
      System.arraycopy(initVector, 0, this.iv, 0, initVector.length);
      this.reset();
      this.cipher.init(forEncryption, wrappedKey.getWrapped());
    }
    else {
      this.reset();
      this.cipher.init(forEncryption, callback);
    }
  }

  public int getBlockSize() {
    return this.cipher.getBlockSize();
  }

  public int processBlock(final byte[] in, final int inOff, final byte[] out,
                          final int outOff)
      throws DataLengthException, IllegalStateException {
    final int blockSize = this.blockSize;
    final byte[] cbcV = this.cbcV;
    if (inOff + blockSize > in.length) {
      throw new DataLengthException("input buffer too short");
    }
    int i = 0;
    if (this.encrypting) {
      for (i = 0; i < blockSize; ++i) {
        cbcV[i] ^= in[inOff + i];
      }
      final int written = this.cipher.processBlock(cbcV, 0, out, outOff);
      System.arraycopy(out, outOff, cbcV, 0, cbcV.length);
      return written;
    }
    else {
      // Saving the ciphertext before decrypting keeps the next chaining value intact even when in
      // and out are the same buffer.
      System.arraycopy(in, inOff, this.cbcNextV, 0, blockSize);
      final int written2 = this.cipher.processBlock(in, inOff, out,
          outOff);
      while (i < blockSize) {
        out[outOff + i] ^= cbcV[i];
        ++i;
      }
      final byte[] tmp = this.cbcV;
      this.cbcV = this.cbcNextV;
      this.cbcNextV = tmp;
      return written2;
    }
  }

  public void reset() {
    System.arraycopy(this.iv, 0, this.cbcV, 0, this.iv.length);
    this.cipher.reset();
  }
}
