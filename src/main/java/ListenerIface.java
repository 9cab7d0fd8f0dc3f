/**
 * A listener exposing a single reload() call with no arguments.
 */
public interface ListenerIface {

	public void reload();
}
