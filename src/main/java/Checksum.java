/**
 * Adler-32 checksum as used by zlib streams.
 */
public class Checksum {
    private static final int BASE = 65521;
    private static final int NMAX = 5552;

    /** Continues the checksum adler over len bytes of buf from index; a null buf gives 1. */
    public long update(long adler, byte[] buf, int index, int len) {
        if (buf == null) {
            return 1L;
        }
        // The running value keeps s1 in its low 16 bits and s2 in its high 16 bits.
        long s1 = adler & 0xffff;
        long s2 = (adler >> 16) & 0xffff;
        while (len > 0) {
            // At most NMAX bytes are summed between reductions; this is zlib's bound for keeping
            // s2 within 32 bits.
            int k = len < NMAX ? len : NMAX;
            len -= k;
            while (k-- > 0) {
                s1 += buf[index++] & 0xff;
                s2 += s1;
            }
            s1 %= BASE;
            s2 %= BASE;
        }
        // Example: adler 1 over bytes 1, 2 gives s1 = 4 and s2 = 2 + 4 = 6, so the result is
        // 0x60004.
        return (s2 << 16) | s1;
    }
}
