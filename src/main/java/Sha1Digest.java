/**
 * Computes SHA-1. Each 4-byte word given to processBlock(byte[], int) is packed big-endian into a
 * 16-word buffer. Every full buffer is expanded to 80 words and mixed into the five chaining
 * values h0 to h4. processLength places the 64-bit bit count in words 14 and 15 for the last
 * block. doFinal writes the 20-byte result and resets, so one instance can hash many messages in
 * turn.
 */
public class Sha1Digest extends GeneralDigest{
	private int h0;
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	/**
	 * 80 slots: the 16 input words plus 64 expanded ones. wordOffset counts how many input words
	 * are filled.
	 */
	private int[] wordBuffer=new  int[80];
	private int wordOffset;

	public Sha1Digest() {
		reset();
	}

	/**
	 * Copies the partial state, so a running hash can be forked and finished twice with different
	 * tails.
	 */
	public Sha1Digest(Sha1Digest source) {
		super(source);
		h0 = source.h0;
		h1 = source.h1;
		h2 = source.h2;
		h3 = source.h3;
		h4 = source.h4;
		System.arraycopy(source.wordBuffer, 0, this.wordBuffer, 0, source.wordBuffer.length);
		wordOffset=source.wordOffset;
	}

	public String getAlgorithmName() {
		return "SHA-1";
	}

	public int getDigestSize() {
		return 20;
	}

	protected void processBlock(byte[] in, int inOffset) {
		// Big-endian packing: bytes 0x61 0x62 0x63 0x80 become the word 0x61626380.
		this.wordBuffer[wordOffset++] = (0xff&in[inOffset]) << 24 |
										(0xff&in[inOffset + 1]) << 16 |
										(0xff&in[inOffset+2]) << 8 |
										(0xff&in[inOffset+3]);
		// Sixteen words, or 64 bytes, complete a block.
		if (wordOffset==16) {
			processBlock();
		}
	}

	private void encodeInt(int val, byte[] bytes, int offset) {
		bytes[offset++] = (byte) (val >>> 24);
		bytes[offset++] = (byte) (val >>> 16);
		bytes[offset++] = (byte) (val >>> 8);
		bytes[offset++] = (byte) val;
	}

	protected void processLength(long bitLength) {
		// If words 14 and 15 are already occupied, the current block is compressed first, so the
		// length lands in a fresh zeroed block.
		if (wordOffset > 14) {
			processBlock();
		}
		wordBuffer[14] = (int) (bitLength >>> 32);
		// Shifting left then right by 32 keeps the low half. A 24-bit message stores 0 in word 14
		// and 24 in word 15.
		wordBuffer[15] = (int) ((bitLength << 32) >>> 32);
	}

	public int doFinal(byte[] out, int outOffset) {
		// finish runs first, so padding and the length are mixed in before the chaining values are
		// read.
		finish();
		encodeInt(h0,out, outOffset);
		encodeInt(h1,out, outOffset+4);
		encodeInt(h2,out, outOffset+8);
		encodeInt(h3, out, outOffset + 12);
		encodeInt(h4, out, outOffset + 16);
		// Because of this reset, a second doFinal with no new input hashes the empty message.
		reset();
		return 20;
	}

	public void reset() {
		super.reset();
		// Standard SHA-1 initial chaining values.
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0xc3d2e1f0;
		wordOffset=0;
		// Clears all 80 words, not just the 16 input slots.
		for (int i=0; i != wordBuffer.length; i++) {
			wordBuffer[i] = 0;
		}
	}

	private int ch(int x, int y, int z) {
		return (x & y) | (~x & z);
	}

	private int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private int maj(int x, int y, int z) {
		return (x & y) | (x & z) | (y & z);
	}

	protected void processBlock()
	{

		// Message schedule: each new word is the XOR of four earlier words, rotated left by one
		// bit.
		for (int i=16; i < 80; i++) {
			int xx = wordBuffer[i-3] ^ wordBuffer[i-8] ^ wordBuffer[i-14] ^ wordBuffer[i-16];
			wordBuffer[i] =  xx << 1 | xx >>> 31;
		}
		int aa = h0;
		int bb = h1;
		int cc = h2;
		int dd = h3;
		int ee = h4;
		int idx=0;
		// Four passes of five steps give 20 rounds per stage. Instead of shifting five registers,
		// the roles of aa to ee rotate through the statements, and each step rotates one register
		// left by 30.
		for(int i=0; i<4; i++) {
			ee += (aa<<5|aa>>>27) + ch(bb, cc, dd) + wordBuffer[idx++] + 0x5a827999;
			bb =  bb<<30|bb>>>2;
			dd += (ee<<5|ee>>>27) + ch(aa, bb, cc) + wordBuffer[idx++] + 0x5a827999;
			aa =  aa<<30|aa>>>2;
			cc += (dd<<5|dd>>>27) + ch(ee, aa, bb) + wordBuffer[idx++] + 0x5a827999;
			ee =  ee<<30|ee>>>2;
			bb += (cc<<5|cc>>>27) + ch(dd, ee, aa) + wordBuffer[idx++] + 0x5a827999;
			dd =  dd<<30|dd>>>2;
			aa += (bb<<5|bb>>>27) + ch(cc, dd, ee) + wordBuffer[idx++] + 0x5a827999;
			cc =  cc<<30|cc>>>2;
		}
		for(int i=0; i<4; i++) {
			ee += (aa<<5|aa>>>27) + parity(bb, cc, dd) + wordBuffer[idx++] + 0x6ed9eba1;
			bb =  bb<<30|bb>>>2;
			dd += (ee<<5|ee>>>27) + parity(aa, bb, cc) + wordBuffer[idx++] + 0x6ed9eba1;
			aa =  aa<<30|aa>>>2;
			cc += (dd<<5|dd>>>27) + parity(ee, aa, bb) + wordBuffer[idx++] + 0x6ed9eba1;
			ee =  ee<<30|ee>>>2;
			bb += (cc<<5|cc>>>27) + parity(dd, ee, aa) + wordBuffer[idx++] + 0x6ed9eba1;
			dd =  dd<<30|dd>>>2;
			aa += (bb<<5|bb>>>27) + parity(cc, dd, ee) + wordBuffer[idx++] + 0x6ed9eba1;
			cc =  cc<<30|cc>>>2;
		}
		for(int i=0; i<4; i++) {
			ee += (aa<<5|aa>>>27) + maj(bb, cc, dd) + wordBuffer[idx++] + 0x8f1bbcdc;
			bb =  bb<<30|bb>>>2;
			dd += (ee<<5|ee>>>27) + maj(aa, bb, cc) + wordBuffer[idx++] + 0x8f1bbcdc;
			aa =  aa<<30|aa>>>2;
			cc += (dd<<5|dd>>>27) + maj(ee, aa, bb) + wordBuffer[idx++] + 0x8f1bbcdc;
			ee =  ee<<30|ee>>>2;
			bb += (cc<<5|cc>>>27) + maj(dd, ee, aa) + wordBuffer[idx++] + 0x8f1bbcdc;
			dd =  dd<<30|dd>>>2;
			aa += (bb<<5|bb>>>27) + maj(cc, dd, ee) + wordBuffer[idx++] + 0x8f1bbcdc;
			cc =  cc<<30|cc>>>2;
		}
		for(int i=0; i<=3; i++) {
			ee += (aa<<5|aa>>>27) + parity(bb, cc, dd) + wordBuffer[idx++] + 0xca62c1d6;
			bb =  bb<<30|bb>>>2;
			dd += (ee<<5|ee>>>27) + parity(aa, bb, cc) + wordBuffer[idx++] + 0xca62c1d6;
			aa =  aa<<30|aa>>>2;
			cc += (dd<<5|dd>>>27) + parity(ee, aa, bb) + wordBuffer[idx++] + 0xca62c1d6;
			ee =  ee<<30|ee>>>2;
			bb += (cc<<5|cc>>>27) + parity(dd, ee, aa) + wordBuffer[idx++] + 0xca62c1d6;
			dd =  dd<<30|dd>>>2;
			aa += (bb<<5|bb>>>27) + parity(cc, dd, ee) + wordBuffer[idx++] + 0xca62c1d6;
			cc =  cc<<30|cc>>>2;
		}
		// Adds the block result into the chaining state; int overflow gives the required mod 2^32
		// sum.
		h0 += aa;
		h1 += bb;
		h2 += cc;
		h3 += dd;
		h4 += ee;
		// Only the 16 input words need clearing; words 16 to 79 are recomputed for the next block.
		wordOffset=0;
		for(int i=0; i<16;i++)
		  wordBuffer[i] = 0;
	}
}
