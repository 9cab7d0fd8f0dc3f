/**
 * Application exception carrying an optional message and no other state.
 */
public class SimpleException extends AppException {

	public SimpleException() {
		super();
	}

	public SimpleException(String message) {
		super(message);
	}


}
