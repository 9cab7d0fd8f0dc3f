import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based key derivation, PKCS#5 scheme 2 (PBKDF2 with HMAC-SHA1). Key sizes are in bits.
 */
public class PbeKeyGen {
    private byte[] password;
    private byte[] salt;
    private int iterationCount;

    /** PKCS#5 password bytes: the low byte of each char. */
    public static byte[] encodePassword(char[] password) {
        if (password == null) {
            // A null password derives from zero bytes, the same as an empty one.
            return new byte[0];
        }
        byte[] bytes = new byte[password.length];
        for (int i = 0; i != bytes.length; i++) {
            bytes[i] = (byte) password[i];
        }
        return bytes;
    }

    public static byte[] toBytes(char[] password) {
        return encodePassword(password);
    }

    public void init(byte[] password, byte[] salt, int iterationCount) {
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    /** Returns a KeyBytes of keySize bits. */
    public Callback generateKey(int keySize) {
        // keySize is in bits and cut to whole bytes; 128 gives 16 bytes, and 130 gives 16 too.
        return new KeyBytes(derive(keySize / 8));
    }

    public Callback generate(int keySize) {
        return generateKey(keySize);
    }

    private byte[] derive(int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // An empty password is not a valid JCE key, so a zero byte stands in; HMAC pads keys
            // with zeros anyway, so the result is the same.
            mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
            int hLen = mac.getMacLength();
            // Blocks needed, rounded up; 32 bytes with the 20-byte SHA-1 output takes 2 blocks,
            // the last cut to 12 bytes.
            int blocks = (length + hLen - 1) / hLen;
            byte[] out = new byte[blocks * hLen];
            byte[] counter = new byte[4];
            // The block index starts at 1 and is written big-endian, as PBKDF2's INT(i).
            for (int b = 1; b <= blocks; b++) {
                counter[0] = (byte) (b >>> 24);
                counter[1] = (byte) (b >>> 16);
                counter[2] = (byte) (b >>> 8);
                counter[3] = (byte) b;
                mac.update(salt, 0, salt.length);
                mac.update(counter, 0, 4);
                byte[] u = mac.doFinal();
                // T starts as a copy of U1 because u is replaced each round.
                byte[] t = (byte[]) u.clone();
                // An iteration count of 1 or less leaves T as U1.
                for (int i = 1; i < iterationCount; i++) {
                    u = mac.doFinal(u);
                    for (int j = 0; j < t.length; j++) {
                        t[j] ^= u[j];
                    }
                }
                System.arraycopy(t, 0, out, (b - 1) * hLen, hLen);
            }
            byte[] result = new byte[length];
            // Only the first length bytes are returned; the tail of the last block is dropped.
            System.arraycopy(out, 0, result, 0, length);
            return result;
        } catch (java.security.GeneralSecurityException e) {
            throw new RuntimeException("HmacSHA1 not available: " + e);
        }
    }
}
