/**
 * Handles the actions of the host key page.
 */
class CloseActionListener implements Listener2{
	/**
	 * Refers to the close button for removing the host key.
	 */
	private final ToolItem closeControl;
	/**
	 * The host key checked.
	 */
	private final HostKey source;
	/**
	 * Refers to the refresh button.
	 */
	private final ToolItem refreshControl;
	/**
	 * Refers to the model.
	 */
	private final MacroMenuListener owner;
	
	/**
	 * Sole constructor.
	 * <p>
	 * @param owner Refers to the model.
	 * @param closeControl Refers to the close button, that is the command
	 *        for removing the host key.
	 * @param source The host key in focus.
	 * @param refreshControl Refers to the refresh button.
	 */
	CloseActionListener(MacroMenuListener owner,
					ToolItem   closeControl,
					HostKey source,
					ToolItem   refreshControl){
		this.owner = owner;
		this.closeControl = closeControl;
		this.source = source;
		this.refreshControl = refreshControl;
	};

	/**
	 * Triggered when an action on the host key page should be performed.
	 * <p>
	 * @param event The basic event object.
	 */
	@Override
	public void onEvent(Event event){
		Widget control = event.getHtmlSource();
		// The key is removed and the stored keys are saved before the window closes.
		if(control == closeControl){
			SettingsStore.removeMenuKey(source.getName());
			SettingsStore.saveMenuKeys(true, true);
			
			TerminalContainer.buildMacroMenuFor(MacroMenuListener
					  .getOwner(owner)).showWindow();
		} else if(control == refreshControl){
			// Refresh only closes the model's window; nothing is removed or saved.
			MacroMenuListener.getModel(owner).showWindow();
		}
	}
}
