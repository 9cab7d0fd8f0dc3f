/**
 * implementation of MD5 as RFC 1321
 */

public class Md5Digest
    extends GeneralDigest
{
    /**
     * Chaining values A to D; reset loads the MD5 initial values, and each processed block adds
     * its result into them.
     */
    private int     stateA;
    private int     stateB;
    private int     stateC;
    private int     stateD;
    /**
     * The sixteen 32-bit words of the current 64-byte block, filled four bytes at a time.
     */
    private int[]   blockWords = new int[16];
    /**
     * Number of words already filled in blockWords, from 0 to 15 between calls; reaching 16
     * triggers compression.
     */
    private int     blockOffset;

    /**
     * Standard constructor
     */
    public Md5Digest()
    {
        reset();
    }


    /**
     * @param d   digest to copy
     */
    public Md5Digest(Md5Digest d)
    {
        // Copies the chaining values, buffered words and offset, so the copy goes on with the same
        // hash on its own arrays.
        super(d);

        stateA = d.stateA;
        stateB = d.stateB;
        stateC = d.stateC;
        stateD = d.stateD;

        System.arraycopy(d.blockWords, 0, blockWords, 0, d.blockWords.length);
        blockOffset = d.blockOffset;
    }


    public String getAlgorithmName()
    {
        return "MD5";
    }


    public int getDigestSize()
    {
        return 16;
    }


    /**
     * Packs the four bytes at inOff little-endian into the next word: bytes 01 02 03 04 give
     * 0x04030201. Once the sixteenth word is stored, the block is compressed and the buffer starts
     * over.
     */
    protected void processBlock(byte[] in, int inOff)
    {

        blockWords[blockOffset++] =
               (in[inOff] & 0xff) | ((in[inOff + 1] & 0xff) << 8) |
               ((in[inOff + 2] & 0xff) << 16) | ((in[inOff + 3] & 0xff) << 24);

        if (blockOffset == 16)
        {
            processBlock();
        }

    }

    /**
     * Words 14 and 15 must hold the length, so with more than 14 words filled the current block is
     * compressed first and the length lands in a fresh zeroed block. The 64-bit bit count goes low
     * word first: a 3-byte message gives 24 in word 14 and 0 in word 15.
     */
    protected void processLength(
        long    bitLength)
    {
        if (blockOffset > 14)
        {
            processBlock();
        }

        blockWords[14] = (int)(bitLength & 0xffffffff);
        blockWords[15] = (int)(bitLength >>> 32);
    }

    /**
     * Inverse of the packing above: writes the word least significant byte first into out[outOff]
     * to out[outOff+3].
     */
    private void unpackWord(
        int     word,
        byte[]  out,
        int     outOff)
    {
        out[outOff]   = (byte)word;
        out[outOff+1] = (byte)(word >>> 8);
        out[outOff+2] = (byte)(word >>> 16);
        out[outOff+3] = (byte)(word >>> 24);
    }

    /**
     * Calls finish, writes A, B, C and D as 16 little-endian bytes at outOff, then resets so the
     * object can hash a new message; out needs room for at least outOff+16 bytes.
     */
    public int doFinal(
        byte[] out,
        int outOff)
    {
        finish();

        unpackWord(stateA, out, outOff);
        unpackWord(stateB, out, outOff + 4);
        unpackWord(stateC, out, outOff + 8);
        unpackWord(stateD, out, outOff + 12);

        reset();

        return 16;
    }


    /**
     * reset the chaining variables to the IV values.
     */
    public void reset() {
        // Also clears the word buffer and offset, so any partly filled block is discarded.
        super.reset();

        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;

        blockOffset = 0;

        for (int i = 0; i != blockWords.length; i++)
        {
            blockWords[i] = 0;
        }
    }


    /**
     * Rotates x left by n bits; rotateLeft(0x80000001, 1) gives 0x00000003 because the top bit
     * wraps around to bit 0.
     */
    private int rotateLeft(
        int     x,
        int     n)
    {
        return (x << n) | (x >>> (32 - n));
    }


    /* F, G, H and I are the basic MD5 functions */
    private int f(
        int    u,
        int    v,
        int    w)
    {
        // Bitwise choice: each bit comes from v where u has a 1 and from w where u has a 0.
        return (u & v) | (~u & w);
    }


    private int g(
        int u,
        int v,
        int w)
    {
        // Bitwise choice with w as the selector: bits of u where w is 1, bits of v where w is 0.
        return (u & w) | (v & ~w);
    }


    private int h(
        int u,
        int v,
        int w)
    {
        // Bitwise parity of the three words.
        return  u ^ v ^ w;
    }


    /**
     * Combines v by XOR with u OR the complement of w.
     */
    private int i(
        int u,
        int v,
        int w)
    {
        return v ^ (u | ~w);
    }


    /**
     * Compresses the sixteen buffered words in 64 steps, four rounds of sixteen; each step adds a
     * round function, one chosen word and a constant written as a signed int, rotates, and adds
     * the neighbouring variable.
     */
    protected void processBlock()
    {
        int     a = stateA;
        int     b = stateB;
        int     c = stateC;
        int     d = stateD;

        //
        // Round 1 - F cycle, 16 times.
        //
        a = rotateLeft(a + f(b, c, d) + blockWords[ 0] - 680876936, 7) + b;
        d = rotateLeft(d + f(a, b, c) + blockWords[ 1] - 389564586, 12) + a;
        c = rotateLeft(c + f(d, a, b) + blockWords[ 2] + 606105819, 17) + d;
        b = rotateLeft(b + f(c, d, a) + blockWords[ 3] - 1044525330, 22) + c;

        a = rotateLeft(a + f(b, c, d) + blockWords[ 4] - 176418897, 7) + b;
        d = rotateLeft(d + f(a, b, c) + blockWords[ 5] + 1200080426, 12) + a;
        c = rotateLeft(c + f(d, a, b) + blockWords[ 6] - 1473231341, 17) + d;
        b = rotateLeft(b + f(c, d, a) + blockWords[ 7] - 45705983, 22) + c;

        a = rotateLeft(a + f(b, c, d) + blockWords[ 8] + 1770035416, 7) + b;
        d = rotateLeft(d + f(a, b, c) + blockWords[ 9] - 1958414417, 12) + a;
        c = rotateLeft(c + f(d, a, b) + blockWords[10] - 42063, 17) + d;
        b = rotateLeft(b + f(c, d, a) + blockWords[11] - 1990404162, 22) + c;

        a = rotateLeft(a + f(b, c, d) + blockWords[12] + 1804603682, 7) + b;
        d = rotateLeft(d + f(a, b, c) + blockWords[13] - 40341101, 12) + a;
        c = rotateLeft(c + f(d, a, b) + blockWords[14] - 1502002290, 17) + d;
        b = rotateLeft(b + f(c, d, a) + blockWords[15] + 1236535329, 22) + c;

        //
        // Round 2 - G cycle, 16 times.
        //
        a = rotateLeft(a + g(b, c, d) + blockWords[ 1] - 165796510, 5) + b;
        d = rotateLeft(d + g(a, b, c) + blockWords[ 6] - 1069501632, 9) + a;
        c = rotateLeft(c + g(d, a, b) + blockWords[11] + 643717713, 14) + d;
        b = rotateLeft(b + g(c, d, a) + blockWords[ 0] - 373897302, 20) + c;

        a = rotateLeft(a + g(b, c, d) + blockWords[ 5] - 701558691, 5) + b;
        d = rotateLeft(d + g(a, b, c) + blockWords[10] + 38016083, 9) + a;
        c = rotateLeft(c + g(d, a, b) + blockWords[15] - 660478335, 14) + d;
        b = rotateLeft(b + g(c, d, a) + blockWords[ 4] - 405537848, 20) + c;

        a = rotateLeft(a + g(b, c, d) + blockWords[ 9] + 568446438, 5) + b;
        d = rotateLeft(d + g(a, b, c) + blockWords[14] - 1019803690, 9) + a;
        c = rotateLeft(c + g(d, a, b) + blockWords[ 3] - 187363961, 14) + d;
        b = rotateLeft(b + g(c, d, a) + blockWords[ 8] + 1163531501, 20) + c;

        a = rotateLeft(a + g(b, c, d) + blockWords[13] - 1444681467, 5) + b;
        d = rotateLeft(d + g(a, b, c) + blockWords[ 2] - 51403784, 9) + a;
        c = rotateLeft(c + g(d, a, b) + blockWords[ 7] + 1735328473, 14) + d;
        b = rotateLeft(b + g(c, d, a) + blockWords[12] - 1926607734, 20) + c;

        //
        // Round 3 - H cycle, 16 times.
        //
        a = rotateLeft(a + h(b, c, d) + blockWords[ 5] - 378558, 4) + b;
        d = rotateLeft(d + h(a, b, c) + blockWords[ 8] - 2022574463, 11) + a;
        c = rotateLeft(c + h(d, a, b) + blockWords[11] + 1839030562, 16) + d;
        b = rotateLeft(b + h(c, d, a) + blockWords[14] - 35309556, 23) + c;

        a = rotateLeft(a + h(b, c, d) + blockWords[ 1] - 1530992060, 4) + b;
        d = rotateLeft(d + h(a, b, c) + blockWords[ 4] + 1272893353, 11) + a;
        c = rotateLeft(c + h(d, a, b) + blockWords[ 7] - 155497632, 16) + d;
        b = rotateLeft(b + h(c, d, a) + blockWords[10] - 1094730640, 23) + c;

        a = rotateLeft(a + h(b, c, d) + blockWords[13] + 681279174, 4) + b;
        d = rotateLeft(d + h(a, b, c) + blockWords[ 0] - 358537222, 11) + a;
        c = rotateLeft(c + h(d, a, b) + blockWords[ 3] - 722521979, 16) + d;
        b = rotateLeft(b + h(c, d, a) + blockWords[ 6] + 76029189, 23) + c;

        a = rotateLeft(a + h(b, c, d) + blockWords[ 9] - 640364487, 4) + b;
        d = rotateLeft(d + h(a, b, c) + blockWords[12] - 421815835, 11) + a;
        c = rotateLeft(c + h(d, a, b) + blockWords[15] + 530742520, 16) + d;
        b = rotateLeft(b + h(c, d, a) + blockWords[ 2] - 995338651, 23) + c;

        //
        // Round 4 - I cycle, 16 times.
        //
        a = rotateLeft(a + i(b, c, d) + blockWords[ 0] - 198630844, 6) + b;
        d = rotateLeft(d + i(a, b, c) + blockWords[ 7] + 1126891415, 10) + a;
        c = rotateLeft(c + i(d, a, b) + blockWords[14] - 1416354905, 15) + d;
        b = rotateLeft(b + i(c, d, a) + blockWords[ 5] - 57434055, 21) +c;

        a = rotateLeft(a + i(b, c, d) + blockWords[12] + 1700485571, 6) + b;
        d = rotateLeft(d + i(a, b, c) + blockWords[ 3] - 1894986606, 10) + a;
        c = rotateLeft(c + i(d, a, b) + blockWords[10] - 1051523, 15) + d;
        b = rotateLeft(b + i(c, d, a) + blockWords[ 1] - 2054922799, 21) + c;

        a = rotateLeft(a + i(b, c, d) + blockWords[ 8] + 1873313359, 6) + b;
        d = rotateLeft(d + i(a, b, c) + blockWords[15] - 30611744, 10) + a;
        c = rotateLeft(c + i(d, a, b) + blockWords[ 6] - 1560198380, 15) + d;
        b = rotateLeft(b + i(c, d, a) + blockWords[13] + 1309151649, 21) + c;

        a = rotateLeft(a + i(b, c, d) + blockWords[ 4] - 145523070, 6) + b;
        d = rotateLeft(d + i(a, b, c) + blockWords[11] - 1120210379, 10) + a;
        c = rotateLeft(c + i(d, a, b) + blockWords[ 2] + 718787259, 15) + d;
        b = rotateLeft(b + i(c, d, a) + blockWords[ 9] - 343485551, 21) + c;

        // Adding the block result into the saved state, rather than replacing it, chains each
        // block to all earlier ones.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;

        //
        // reset the offset and clean out the word buffer.
        //
        blockOffset = 0;

        // The zeroing matters because processLength writes only words 14 and 15 and relies on the
        // other unfilled words of a fresh block being zero.
        for (int i = 0; i != blockWords.length; i++)
        {
            blockWords[i] = 0;
        }

    }
}
