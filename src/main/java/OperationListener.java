/**
 * Forwards every event to the browser container as a command.
 */
class OperationListener implements Listener2 {
	private final BrowserContainer target;
	
	OperationListener(BrowserContainer target) {
		this.target = target;
	}
	
	public void onEvent(Event event) {
		target.handleCommand(event);
	}
}
