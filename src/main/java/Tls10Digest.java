/**
 * Runs an MD5 and a SHA-1 digest side by side over the same input, as TLS 1.0 uses, and writes one
 * 36-byte result: 16 MD5 bytes, then 20 SHA-1 bytes. The second constructor builds both digests
 * from another instance's digests.
 */
public class Tls10Digest implements ByteSink {

    private final Md5Digest md5;
    private final Sha1Digest sha1;

    Tls10Digest() {
        md5 = new Md5Digest();
        sha1 = new Sha1Digest();
    }

    Tls10Digest(Tls10Digest source) {
        md5 = new Md5Digest(source.md5);
        sha1 = new Sha1Digest(source.sha1);
    }

    public String getAlgorithmName() {
        return md5.getAlgorithmName() + " and " +
            sha1.getAlgorithmName() + " for TLS 1.0";
    }

    public int getDigestSize() {
        return 16 + 20;
    }

    public void updateByte(byte in) {
        md5.update(in);
        sha1.update(in);
    }

    public void update(byte in[], int inOff, int len) {
        md5.update(in, inOff, len);
        sha1.update(in, inOff, len);
    }

    public int doFinal(byte out[], int outOff) {
        // Returns the sum of both lengths written, and the SHA-1 part starts 16 bytes after
        // outOff.
        return md5.doFinal(out, outOff) +
            sha1.doFinal(out, outOff + 16);
    }

    public void reset() {
        md5.reset();
        sha1.reset();
    }
}
