/**
 * Produces pseudo-random bytes by encrypting an incrementing 16-byte counter with a block cipher
 * keyed from hashed seed material. write and writeLong feed seed bytes into hasher; flush turns
 * the hash into the 32-byte key, rebuilds the cipher and feeds the key back into the hasher so
 * later reseeds build on it. The constructor seeds with the clock and memory figures and calls
 * flush, so cipher exists before any read.
 */
public class SecureRandomGenerator implements Encryptor {

	private final byte[] pool = new byte[16];
	
	private final SeedHash hasher = new SeedHash();
	
	private final byte[] counterBytes = new byte[8];

	private byte[] buffer;
	
	private final byte[] key = new byte[32];
	
	private Entry cipher;

	private final byte[] counter = new byte[16];	
	
	public SecureRandomGenerator() {
		this.buffer = new byte[16];

		Runtime runtime = Runtime.getRuntime();
		byte[] bytes = new byte[8];
		
		ByteUtil.putLong(System.currentTimeMillis(), bytes, 0);
		write(bytes);
		ByteUtil.putLong(runtime.freeMemory(), bytes, 0);
		write(bytes);
		ByteUtil.putLong(runtime.totalMemory(), bytes, 0);
		write(bytes);
		// generate first batch
		flush();
	}

	public synchronized void write(byte[] extraKey) {
		hasher.update(extraKey, 0, extraKey.length);
	}

	public synchronized void writeLong(long extraKey) {
		ByteUtil.putLong(extraKey, counterBytes, 0);
		hasher.update(counterBytes, 0, counterBytes.length);
	}

	/**
	 * Each 16-byte block uses the next counter value and the last block is cut to fit: 20 bytes
	 * take two blocks, using 4 bytes of the second.
	 */
	public synchronized void read(byte[] out) {
		for (int i = 0; i < out.length; i += pool.length) {
			// increase counter
			incrementCounter();
			cipher.processBlock(counter, 0, pool, 0);
			System.arraycopy(pool, 0, out, i, Math.min(pool.length, out.length - i));
		}
	}
	
	/**
	 * Turns four fresh bytes into a big-endian int: 01 02 03 04 gives 0x01020304.
	 */
	public synchronized int available() {
		byte[] bytes = new byte[4];
		read(bytes);
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = result << 8;
			result += (bytes[i] & 0xFF);
		}
		return result;
	}
	
	public synchronized void write(byte[] out, int offset, int len) {
		if (len > buffer.length)
			buffer = new byte[len];
		read(buffer);
		System.arraycopy(buffer, 0, out, offset, len);
	}

	public final synchronized void flush() {
		int wanted = key.length;
		if (wanted != 16 && wanted != 24 && wanted != 32)
			throw new IllegalArgumentException();
		hasher.doFinal(key, 0);
		cipher = new CbcBlockCipher(new CbcCipher());
		cipher.init(true, new KeyBytes(key));
		write(key);
	}

	public synchronized void fillRandom(byte[] out) {
		read(out);
	}

	public synchronized void setKey(byte[] seed) {
		write(seed);
		flush();
	}

	public synchronized void reset() {
		writeLong(System.currentTimeMillis());
		flush();
	}

	/**
	 * Adds one with carry from index 0 upward: FF 00 becomes 00 01.
	 */
	private void incrementCounter() {
		for (int i = 0; i < counter.length; i++) {
			counter[i]++;
			if (counter[i] != 0)
				break;
		}
	}

}
