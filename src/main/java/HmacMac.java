/**
 * Computes HMAC tags over a digest chosen by the type given to the constructor, with full or
 * 96-bit truncated output. write(key) sets up the digest, builds the inner and outer padded keys
 * and feeds the inner pad in. Message data then goes in through writeRange and writeByte, and
 * writeAt finishes the outer hash into the caller's buffer at the given offset and primes the
 * digest again for the next message under the same key. Unknown types throw
 * IllegalArgumentException.
 */
public final class HmacMac implements DataSink {

    // constants

	private static final int HMAC_MD5 = 0;

    private static final int HMAC_SHA1 = 1;
    
    private static final int HMAC_MD5_96 = 2;
    
    private static final int HMAC_SHA1_96 = 3;

    // data fields

    private final int type;
	
	private final String algorithmName;

    /**
     * Number of bytes writeAt outputs: 16 or 20 in full, 12 for the -96 types.
     */
    private final int macSize;

    private ByteSink digest;

    private int digestSize;

    private int blockSize;

    private final byte[] intBuf;

    /**
     * Key zero-padded to the block size, then XORed with 0x36 here and with 0x5c in outerPad.
     */
    private byte[] innerPad;

    private byte[] outerPad;

    /**
     * Holds the inner digest between the two hashes.
     */
    private byte[] digestBuf;


    // constructors

    public HmacMac(final int algorithm) {
        intBuf = new byte[4];
        type = algorithm;
        switch (type) {
        	case HMAC_MD5:
        		algorithmName = "hmac-md5";
        		macSize = 16;
        		break;
        	case HMAC_SHA1:
        		algorithmName = "hmac-sha1";
        		macSize = 20;
        		break;
        	case HMAC_MD5_96:
        		algorithmName = "hmac-md5-96";
        		macSize = 12;
        		break;
        	case HMAC_SHA1_96:
        		algorithmName = "hmac-sha1-96";
        		macSize = 12;
        		break;
        	default:
        		throw new IllegalArgumentException("invalid type");
        }
    }
    
    
    /**
     * Every type takes the same finish path; the -96 types then keep only size() bytes.
     */
    public void writeAt(final byte[] buffer, final int offset) {
        switch (type) {
	        case HMAC_MD5:
	        case HMAC_SHA1:
	            finishMac(buffer, offset);
	            break;
	        case HMAC_MD5_96:
	        case HMAC_SHA1_96:
	            // Truncated types write only the leading macSize bytes of the digest.
	            final byte[] full = new byte[digestSize];
	            finishMac(full, 0);
	            System.arraycopy(full, 0, buffer, offset, macSize);
	            break;
	        default:
	            throw new IllegalArgumentException("invalid type");
        }
    }

    // implementation

    private final void finishMac(final byte[] buffer, final int off) {

        // Compute inner digest
        digest.doFinal(digestBuf, 0);

        // Set up outer padding
        digest.update(outerPad, 0, outerPad.length);
        
        // Add inner digest
        digest.update(digestBuf, 0, digestBuf.length);

        // Calculate outer digest
        digest.doFinal(buffer, off);
        // Resetting and re-adding the inner pad leaves the digest primed, so the next message
        // needs no new write(key).
        digest.reset();

        // Reset update for new HMAC-calculation
        digest.update(innerPad, 0, innerPad.length);
    }

    public int size() {
        return macSize;
    }


    /**
     * Must run before any data is written, since digest is null until then. Keys longer than 16
     * bytes (md5 types) or 20 bytes (sha1 types) keep only their leading bytes.
     */
    public void write(byte[] key) {
        switch (type) {
	        case HMAC_MD5:
	        case HMAC_MD5_96:
	            digest = new ByteBuffer(0);
	            if(key.length > 16) {
	                byte[] newKey = new byte[16];
	                System.arraycopy(key, 0, newKey, 0, 16);
	                key = newKey;
	            }
	            blockSize = 64;
	            break;
	        case HMAC_SHA1:
	        case HMAC_SHA1_96:
	        	digest = new ByteBuffer(1);
	            if(key.length > 20) {
	                byte[] newKey = new byte[20];
	                System.arraycopy(key, 0, newKey, 0, 20);
	                key = newKey;
	            }
	            blockSize = 64;
	            break;
	        default:
	            throw new IllegalArgumentException("invalid type");
        }
        // Digest length sizes digestBuf and, for the -96 types, the full result that writeAt cuts
        // down.
        digestSize = digest.getDigestSize();

        // Initialize padding
        innerPad = new byte[blockSize];
        outerPad = new byte[blockSize];
        digestBuf = new byte[digestSize];

        // Reset digest
        digest.reset();

        if (key.length > blockSize) {
            digest.update(key, 0, key.length);
            digest.doFinal(innerPad, 0);
            for (int i = digestSize; i < innerPad.length; i++)
                innerPad[i] = 0;
        } else {
            // Copies the key and zero-fills the rest of the block: a 20-byte key leaves 44 zero
            // bytes of 64.
            System.arraycopy(key, 0, innerPad, 0, key.length);
            for (int i = key.length; i < innerPad.length; i++)
                innerPad[i] = 0;
        }

        // Both pads start from the same zero-padded key bytes.
        outerPad = new byte[innerPad.length];
        System.arraycopy(innerPad, 0, outerPad, 0, innerPad.length);

        // Calculate HMAC-block
        for(int i=0; i<innerPad.length; i++)
            innerPad[i] ^= 0x36;
        for(int i=0; i<outerPad.length; i++)
            outerPad[i] ^= 0x5c;

        // Reset update for new HMAC-calculation
        digest.update(innerPad, 0, innerPad.length);       
    }


    public void writeRange(final byte[] data, final int offset, final int length) {
        digest.update(data, offset, length);
    }


    /**
     * Feeds the whole int as four big-endian bytes: 0x01020304 adds 01 02 03 04.
     */
    public void writeByte(final int value) {
        intBuf[0] = (byte) (value >>> 24);
        intBuf[1] = (byte) (value >>> 16);
        intBuf[2] = (byte) (value >>> 8);
        intBuf[3] = (byte) value;
        digest.update(intBuf, 0, 4);
    }

}
