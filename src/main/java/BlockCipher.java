/**
 * Password-keyed cipher for exported settings: forwardRange and processRange encrypt,
 * reverseRange and processWhole decrypt. Blowfish/CBC with padding, through KeyedCrypter.
 */
public class BlockCipher {
    private final KeyedCrypter crypter;

    /**
     * Both directions use one KeyedCrypter built from these key bytes, so decryption needs the
     * same key that encrypted.
     */
    public BlockCipher(byte[] key) {
        this.crypter = new KeyedCrypter(key);
    }

    public byte[] forwardRange(byte[] data, int offset, int length) {
        return crypter.encrypt(data, offset, length);
    }

    /**
     * Encrypts, the same as forwardRange.
     */
    public byte[] processRange(byte[] data, int offset, int length) {
        return crypter.encrypt(data, offset, length);
    }

    public byte[] reverseRange(byte[] data, int offset, int length) {
        return crypter.decrypt(data, offset, length);
    }

    /**
     * Decrypts the whole array.
     */
    public byte[] processWhole(byte[] data) {
        return crypter.decrypt(data, 0, data.length);
    }
}
