/**
 * Checked exception of the SSH layer: channel and session failures, bad host key entries.
 */
public class BaseException extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
