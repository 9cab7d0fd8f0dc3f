/**
 * On any event, calls KeyPanelGroup.select with the stored group and panel; the event is ignored.
 */
class ActionHandler2 implements Listener2 {

	private final KeyPanel item;
	private final KeyPanelGroup owner;

	ActionHandler2(KeyPanelGroup owner, KeyPanel item) {
		this.owner=owner;
		this.item=item;
	}

	public void onEvent(Event event) {			 
		KeyPanelGroup.select(owner,item); 
	}

}
