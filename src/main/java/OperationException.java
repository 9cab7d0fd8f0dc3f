/**
 * Failure of an application level operation (licence, password, service lookup): a title shown
 * as the message, an optional detail and an optional cause.
 */
public class OperationException extends Exception {

    private final String detail;

    private final Throwable cause;

    public OperationException(String message) {
        this(message, null, null);
    }

    public OperationException(String message, String detail) {
        this(message, detail, null);
    }

    public OperationException(String message, String detail, Throwable cause) {
        super(message);
        this.detail = detail;
        this.cause = cause;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * The cause is kept in this class's own field and returned here rather than through the
     * Throwable chain.
     */
    public Throwable getCause() {
        return this.cause;
    }

    public String toString() {
        // Gives the message alone, or "message: detail", without the class name; a null message
        // shows as "null".
        return this.detail == null ? String.valueOf(getMessage()) : getMessage() + ": " + this.detail;
    }
}
