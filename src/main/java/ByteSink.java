/**
 * A message digest: bytes go in through update, the result comes out through doFinal, which also
 * resets it.
 */
public interface ByteSink {
    void update(byte[] in, int inOff, int len);

    /** Writes getDigestSize() bytes at outOff and returns that count. */
    int doFinal(byte[] out, int outOff);

    int getDigestSize();

    /**
     * Discards the bytes added since the last doFinal or reset.
     */
    void reset();
}
