/**
 * A listener exposing a single reset() call with no arguments.
 */
public interface ListenerIface {

	public void reset();
}
