/**
 * Gives the numbered AES tables that CbcCipher asks for. They are computed, so no table resource
 * needs to be shipped and the data argument is not read: 0 S-box, 1 inverse S-box, 2 round constants, 3-6
 * encryption tables, 7-10 decryption tables (little-endian column words).
 */
public final class BinaryResourceReader {

    private BinaryResourceReader() {
    }

    public static Object findResource(int index, byte[] data) {
        switch (index) {
            case 0:
                return sBox(false);
            case 1:
                return sBox(true);
            case 2: {
                // Successive powers of 2 in GF(2^8): 1, 2, 4 up to 0x80, then 0x1b, 0x36 and on,
                // thirty entries.
                int[] rcon = new int[30];
                int r = 1;
                for (int i = 0; i < rcon.length; i++) {
                    rcon[i] = r;
                    r = mul(r, 2);
                }
                return rcon;
            }
            default:
                if (index >= 3 && index <= 6) {
                    return table(false, index - 3);
                }
                if (index >= 7 && index <= 10) {
                    return table(true, index - 7);
                }
                throw new IllegalArgumentException("no resource " + index);
        }
    }

    /** Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    private static int mul(int a, int b) {
        // Shift-and-add: for each set bit of b, a is XORed into the result; a is doubled each step
        // and reduced by 0x11b when it reaches 9 bits, so mul(0x80, 2) is 0x100 ^ 0x11b = 0x1b.
        int p = 0;
        a &= 0xff;
        while (b != 0) {
            if ((b & 1) != 0) {
                p ^= a;
            }
            a <<= 1;
            if ((a & 0x100) != 0) {
                a ^= 0x11b;
            }
            b >>= 1;
        }
        return p & 0xff;
    }

    private static byte[] sBox(boolean inverse) {
        byte[] s = new byte[256];
        byte[] si = new byte[256];
        for (int x = 0; x < 256; x++) {
            // The multiplicative inverse is found by trying every y; 0 has none and stays 0.
            int inv = 0;
            if (x != 0) {
                for (int y = 1; y < 256; y++) {
                    if (mul(x, y) == 1) {
                        inv = y;
                        break;
                    }
                }
            }
            int v = inv;
            int r = inv;
            // Affine step: the inverse XOR its four left rotations, then XOR 0x63, so x = 0 maps
            // to 0x63.
            for (int k = 0; k < 4; k++) {
                r = ((r << 1) | (r >>> 7)) & 0xff;
                v ^= r;
            }
            v ^= 0x63;
            s[x] = (byte) v;
            // The inverse box is filled as the reverse mapping, which covers every index because s
            // is a permutation.
            si[v] = (byte) x;
        }
        return inverse ? si : s;
    }

    private static int[] table(boolean inverse, int rotation) {
        // The S-box is rebuilt on every call.
        byte[] box = sBox(inverse);
        int[] t = new int[256];
        for (int x = 0; x < 256; x++) {
            int s = box[x] & 0xff;
            int w;
            if (!inverse) {
                // Forward word holds 2s, s, s, 3s from the low byte up; the inverse word holds
                // 14s, 9s, 13s, 11s.
                w = mul(s, 2) | (s << 8) | (s << 16) | (mul(s, 3) << 24);
            } else {
                w = mul(s, 14) | (mul(s, 9) << 8) | (mul(s, 13) << 16) | (mul(s, 11) << 24);
            }
            int sh = 8 * rotation;
            // Tables 1 to 3 of each kind are the same words rotated left by 8, 16 and 24 bits.
            t[x] = sh == 0 ? w : (w << sh) | (w >>> (32 - sh));
        }
        return t;
    }
}
