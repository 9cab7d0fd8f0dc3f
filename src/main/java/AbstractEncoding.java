/**
 * Holds the key, IV and round count that init stores for subclasses, and encodes a password as
 * big-endian UTF-16 with two trailing zero bytes: "ab" gives 00 61 00 62 00 00, while an empty
 * password gives an empty array.
 */
public abstract class AbstractEncoding {
    protected byte[] key;
    protected byte[] iv;
    protected int rounds;

    protected AbstractEncoding() {
    }

    public void init(byte[] key, byte[] iv, int rounds) {
        this.key = key;
        this.iv = iv;
        this.rounds = rounds;
    }

    public static byte[] encodeUtf16(char[] password) {
        if(password.length > 0) {
            byte[] passwordBytes = new byte[(password.length+1)*2];
            for(int i=0;i!=password.length;i++) {
                passwordBytes[i*2] = (byte)(password[i] >>> 8);
                passwordBytes[i*2+1] = (byte)password[i];
            }
            return passwordBytes;
        } else {
            return new byte[0];
        }
    }
}
