/**
 * A listener exposing a single dispose() call with no arguments.
 */
public interface ListenerIface {

	public void dispose();
}
