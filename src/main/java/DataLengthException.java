/**
 * Thrown when a buffer is too short for the data to be processed.
 */
public class DataLengthException extends RuntimeException {

    public DataLengthException() {
        super();
    }

    /**
     * Unchecked, so callers of processBlock need not declare it.
     */
    public DataLengthException(String message) {
        super(message);
    }
}
