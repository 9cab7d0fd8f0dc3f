import java.io.InputStream;

/**
 * Generic input stream wrapper that delegates events to the wrapped stream.
 */
abstract class WrapperInputStream extends InputStream {

	//	target input
	protected final InputStream input;

	/**
	 * Create a new instance.
	 * 
	 * @param input the target stream
	 */
	WrapperInputStream(InputStream input) {

		this.input = input;
	}

	/**
	 * Signal end-of-file state for input stream.
	 * 
	 * @param stop if true mark stream finished
	 */
	protected void setFinished(boolean stop) {

		// The flag is passed on only when the wrapped stream is Finishable; otherwise the call
		// does nothing.
		if (input instanceof Finishable) {

			((Finishable) input).setFinished(stop);
		}
	}
}
