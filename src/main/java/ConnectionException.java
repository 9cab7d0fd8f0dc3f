/**
 * Failure of a connection or file operation: a title and an optional detail (shown together as
 * the message), an optional cause and whether the operation may be retried after a reconnect.
 */
public class ConnectionException extends Exception {

    /**
     * Kept apart from the title and joined to it only in getMessage.
     */
    private final String detail;

    private final Throwable cause;

    /**
     * Stays false in every constructor that takes no retryable flag.
     */
    private final boolean retryable;

    public ConnectionException(String message) {
        this(message, null, null, false);
    }

    public ConnectionException(String message, boolean retryable) {
        this(message, null, null, retryable);
    }

    public ConnectionException(String message, Throwable cause) {
        this(message, null, cause, false);
    }

    public ConnectionException(String message, Throwable cause, boolean retryable) {
        this(message, null, cause, retryable);
    }

    public ConnectionException(String message, String detail) {
        this(message, detail, null, false);
    }

    public ConnectionException(String message, String detail, boolean retryable) {
        this(message, detail, null, retryable);
    }

    public ConnectionException(String message, String detail, Throwable cause) {
        this(message, detail, cause, false);
    }

    public ConnectionException(String message, String detail, Throwable cause, boolean retryable) {
        // Only the title goes to the superclass; the cause is held in a field here and not handed
        // to it.
        super(message);
        this.detail = detail;
        this.cause = cause;
        this.retryable = retryable;
    }

    public boolean isRetryable() {
        return this.retryable;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Returns this class's own field, because Throwable was never given the cause.
     */
    public Throwable getCause() {
        return this.cause;
    }

    /** The title followed by the detail; an empty title gives the detail alone. */
    public String getMessage() {
        String message = super.getMessage();
        if (this.detail == null) {
            return message;
        }
        // For example, title "Login failed" and detail "bad key" give "Login failed bad key". An
        // empty or null title gives just "bad key", and a null detail returns the title unchanged.
        return message == null || message.length() == 0 ? this.detail : message + " " + this.detail;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getMessage());
        if (this.cause != null) {
            // The cause goes in parentheses, preceded by a space only when some message text came
            // first.
            sb.append(sb.length() > 0 ? " (" : "(").append(this.cause.toString()).append(')');
        }
        return sb.toString();
    }

    public void printStackTrace() {
        // The cause's trace is printed separately, since the superclass does not know about it.
        super.printStackTrace();
        if (this.cause != null) {
            this.cause.printStackTrace();
        }
    }
}
