/**
 * A message digest chosen by type: 0 = MD5, 1 = SHA-1. Bytes are added with update, append,
 * putByte or putBytes; copyTo or doFinal write the digest and reset it.
 */
public class ByteBuffer implements ByteSink {
    public static final int MD5 = 0;
    public static final int SHA1 = 1;

    private final GeneralDigest digest;
    private final int digestSize;
    /**
     * One reused scratch byte, so append(byte) feeds the digest without allocating a new array on
     * each call.
     */
    private final byte[] one = new byte[1];

    /**
     * Any type other than 0 or 1 throws IllegalArgumentException, so every constructed instance
     * has both final fields set from the same case.
     */
    public ByteBuffer(int type) {
        switch (type) {
            case MD5:
                digest = new Md5Digest();
                digestSize = 16;
                break;
            case SHA1:
                digest = new Sha1Digest();
                digestSize = 20;
                break;
            default:
                throw new IllegalArgumentException("invalid digest type " + type);
        }
    }

    public void update(byte[] in, int inOff, int len) {
        digest.update(in, inOff, len);
    }

    public void update(byte[] in) {
        digest.update(in, 0, in.length);
    }

    public void append(byte b) {
        one[0] = b;
        digest.update(one, 0, 1);
    }

    public void append(byte[] in) {
        digest.update(in, 0, in.length);
    }

    public void append(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    public void putByte(byte b) {
        append(b);
    }

    public void putBytes(byte[] in) {
        append(in);
    }

    /**
     * Casts to the concrete digest that the constructor picked. It writes 16 bytes for MD5 or 20
     * for SHA-1 at outOff, so out needs that much room from there. Under ByteSink the digest is
     * reset afterwards, and copyTo makes the same call, so it resets too.
     */
    public int doFinal(byte[] out, int outOff) {
        if (digest instanceof Md5Digest) {
            return ((Md5Digest) digest).doFinal(out, outOff);
        }
        return ((Sha1Digest) digest).doFinal(out, outOff);
    }

    public int copyTo(byte[] out, int outOff) {
        return doFinal(out, outOff);
    }

    public int getDigestSize() {
        return digestSize;
    }

    /**
     * getLength, length and size all report the digest's output size, not the number of bytes fed
     * in.
     */
    public int getLength() {
        return digestSize;
    }

    public int length() {
        return digestSize;
    }

    public int size() {
        return digestSize;
    }

    /**
     * reset and clear both throw away every byte fed in since the last doFinal or reset.
     */
    public void reset() {
        digest.reset();
    }

    public void clear() {
        digest.reset();
    }
}
