/**
 * Acts only on events whose source is a ProtocolOptions, passing it with the owning form and
 * handler to ConnectionSettingsForm.adjustPortOf; it ignores all other events.
 */
class ProtocolOptionsListener implements Listener2 {

	private final MessageHandler callback;
	private final ConnectionSettingsForm owner;

	ProtocolOptionsListener(ConnectionSettingsForm owner2, MessageHandler next) {
		this.owner = owner2;
		this.callback = next;
	}

	public void onEvent(Event event) {
		if (event.getSource() instanceof ProtocolOptions) {
			ProtocolOptions po = (ProtocolOptions) event.getSource();

			ConnectionSettingsForm.adjustPortOf(owner, po, callback);
		}
	}

}
