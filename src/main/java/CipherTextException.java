/**
 * Thrown when a cipher text block fails to decode (bad padding, wrong block type).
 */
public class CipherTextException extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public CipherTextException() {
        super();
    }

    public CipherTextException(String message) {
        super(message);
    }
}
