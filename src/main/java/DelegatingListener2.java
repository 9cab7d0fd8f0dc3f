/**
 * Passes every event unchanged to the terminal container's onAction method.
 */
class DelegatingListener2 implements Listener2 {
	
	private final TerminalContainer delegate;

	DelegatingListener2(TerminalContainer t) {
		this.delegate = t;
	}

	public void onEvent(Event e) {
		delegate.onAction(e);
	}
}
