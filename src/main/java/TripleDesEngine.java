/*
 * Adapts the JCE DESede cipher to an 8-byte block engine. init checks the parameter type and key
 * length, widens a 16-byte key to 24 bytes, and builds an ECB cipher without padding for the
 * chosen direction. processBlock then transforms one block per call and needs init to have run
 * first.
 */
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DES-EDE) block engine, 8-byte blocks, 16 or 24 byte keys; the JCE DESede cipher
 * does the work.
 */
public class TripleDesEngine implements Entry {
    private Cipher cipher;

    public void init(boolean forEncryption, Callback params) throws IllegalArgumentException {
        if (!(params instanceof KeyBytes)) {
            throw new IllegalArgumentException("invalid parameter passed to DESede init - "
                    + (params == null ? "null" : params.getClass().getName()));
        }
        byte[] key = ((KeyBytes) params).getKey();
        if (key.length != 24 && key.length != 16) {
            throw new IllegalArgumentException("key size must be 16 or 24 bytes.");
        }
        // A 16-byte key K1|K2 becomes K1|K2|K1: bytes 0–15 are copied, then bytes 0–7 again into
        // 16–23.
        if (key.length == 16) {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            key = k;
        }
        try {
            // ECB without padding turns each 8-byte input into exactly 8 output bytes, matching
            // getBlockSize.
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, "DESede"));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException("DESede not available: " + e);
        }
    }

    public int getBlockSize() {
        return 8;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
            throws DataLengthException, IllegalStateException {
        if (cipher == null) {
            throw new IllegalStateException("DESede engine not initialised");
        }
        // The check needs 8 bytes from inOff: with a 16-byte array, inOff 8 passes and inOff 9
        // fails.
        if (inOff + 8 > in.length) {
            throw new DataLengthException("input buffer too short");
        }
        if (outOff + 8 > out.length) {
            throw new DataLengthException("output buffer too short");
        }
        try {
            // This returns the count of bytes written.
            return cipher.update(in, inOff, 8, out, outOff);
        } catch (java.security.GeneralSecurityException e) {
            throw new DataLengthException(e.toString());
        }
    }

    public void reset() {
    }
}
