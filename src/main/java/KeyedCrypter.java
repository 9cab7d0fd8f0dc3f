/*
 * Encrypts and decrypts byte ranges with Blowfish through the JCE. The constructor checks and
 * trims the key once, and each call builds a fresh Cipher. pad and unpad add and strip block
 * padding apart from the cipher's own PKCS5 padding.
 */
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypter over Blowfish in CBC mode with a zero IV, keyed with the given bytes (4 to 56 bytes);
 * the JCE does the cipher work.
 */
public class KeyedCrypter implements Crypter {
    /**
     * The Blowfish block size, also used as the IV length and the padding unit.
     */
    private static final int BLOCK = 8;

    private final SecretKeySpec key;

    public KeyedCrypter(byte[] keyBytes) {
        if (keyBytes == null || keyBytes.length < 4) {
            throw new IllegalArgumentException("key too short");
        }
        // A key longer than 56 bytes keeps only its first 56, so a 64-byte key keeps bytes 0 to
        // 55.
        byte[] k = keyBytes;
        if (k.length > 56) {
            k = new byte[56];
            System.arraycopy(keyBytes, 0, k, 0, 56);
        }
        this.key = new SecretKeySpec(k, "Blowfish");
    }

    private byte[] run(int mode, byte[] data, int offset, int length) {
        try {
            Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            // Each call uses the same IV, so equal plaintexts under one key give equal
            // ciphertexts.
            c.init(mode, key, new IvParameterSpec(new byte[BLOCK]));
            return c.doFinal(data, offset, length);
        } catch (java.security.GeneralSecurityException e) {
            // Checked JCE failures, such as bad padding on decrypt, come out as
            // IllegalArgumentException.
            throw new IllegalArgumentException("cipher failed: " + e);
        }
    }

    public byte[] encrypt(byte[] data, int offset, int length) {
        return run(Cipher.ENCRYPT_MODE, data, offset, length);
    }

    public byte[] decrypt(byte[] data, int offset, int length) {
        return run(Cipher.DECRYPT_MODE, data, offset, length);
    }

    public byte[] decrypt(byte[] data) {
        return decrypt(data, 0, data.length);
    }

    public byte[] pad(byte[] data, int offset, int length) {
        // Always adds 1 to 8 bytes holding the count: 13 bytes get three 3s, and 16 bytes get a
        // full block of eight 8s.
        int padLen = BLOCK - (length % BLOCK);
        byte[] out = new byte[length + padLen];
        System.arraycopy(data, offset, out, 0, length);
        for (int i = length; i < out.length; i++) {
            out[i] = (byte) padLen;
        }
        return out;
    }

    public byte[] unpad(byte[] data) {
        if (data.length == 0 || data.length % BLOCK != 0) {
            throw new IllegalArgumentException("invalid padded length");
        }
        // The last byte gives the pad length, which must be 1 to 8 and match every pad byte.
        int padLen = data[data.length - 1] & 0xff;
        if (padLen < 1 || padLen > BLOCK) {
            throw new IllegalArgumentException("pad block corrupted");
        }
        for (int i = data.length - padLen; i < data.length; i++) {
            if ((data[i] & 0xff) != padLen) {
                throw new IllegalArgumentException("pad block corrupted");
            }
        }
        byte[] out = new byte[data.length - padLen];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }
}
