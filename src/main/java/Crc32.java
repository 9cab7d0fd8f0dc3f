/*
** Class for calculating the IEEE 802.3 CRC-32. Modified with a
** possibility to create a updated crc without changing the
** internal crc.
*/
public final class Crc32 {
	/**
	 * Starts with all bits set; getValue returns this register with the final inversion.
	 */
	private int crc = 0xffffffff;
	private static final int[] crcTable = new int[256];
	
	static {
		int c,k;

		/* reflected polynomial 0xedb88320 */
		for (int n = 0; n < 256; n++) {
			c = n;
			for (k = 0; k < 8; k++){
				c = ((c & 1) != 0) ? (0xedb88320 ^ (c >>> 1)) : (c >>> 1);
			}
			crcTable[n] = c;
	    }
	}

	/**
	 * Returns the next CRC value without storing it; only update changes the register.
	 */
	public int updateByte(int i) {
		return crcTable[(crc ^ i) & 0xff] ^ (crc >>> 8);
	}

	public int update(byte[] input, int offset, int len) {
		while(len-- > 0) {
			crc = updateByte((int)input[offset++] & 0xff);
		}
		return crc;
	}

	public void update(int b) {
		crc = updateByte(b & 0xff);
	}

	public int getValue() {
		return ~crc;
	}
}
