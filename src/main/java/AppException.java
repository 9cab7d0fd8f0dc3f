/**
 * Checked exception of the application
 *
 */
public class AppException extends Exception {

    /**
     * Default exception
     */
    public AppException() {
        super();
    }

    /**
     * @param message
     */
    public AppException(String message) {
        super(message);
    }
}
