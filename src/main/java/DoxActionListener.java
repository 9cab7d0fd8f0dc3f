/**
 * Handles the two toolbar controls of a ConnectionSelectDialog. Cancel closes the dialog; ok
 * submits an EditTask that deletes the bookmark.
 */
class DoxActionListener implements Listener2 {
	/**
	 * Refers to the control for closing the window.
	 */
	private final ToolItem cancelControl;
	/**
	 * Refers to the control for submitting the request.
	 */
	private final ToolItem okControl;
	/**
	 * The settings passed on with the request.
	 */
	private final Bookmark settings;
	/**
	 * Refers to the owning window.
	 */
	private final ConnectionSelectDialog owner;
	
	/**
	 * Sole constructor.
	 * <p>
	 * @param owner Refers to the owning window.
	 * @param cancelControl The control for closing the window.
	 * @param okControl The control for submitting the request.
	 * @param settings The settings passed on with the request.
	 */
	DoxActionListener(ConnectionSelectDialog owner,
					  ToolItem    cancelControl,
					  ToolItem    okControl,
					  Bookmark        settings){
		this.owner         = owner;
		this.cancelControl = cancelControl;
		this.okControl     = okControl;
		this.settings      = settings;
	};

	/**
	 * Triggered when the cancel or ok control is used.
	 * <p>
	 * @param event Basic event object.
	 */
	@Override
	public void onEvent(Event event){
		Widget control = event.getHtmlSource();
		// Controls are matched by identity. Events from any other widget are ignored.
		if(control == cancelControl)
			owner.showWindow();
		else if(control == okControl)
			AppInstance.getInstance().submit(new EditTask(owner.getController(),
					                                            settings,
					                                            owner,
					                                            owner));
	}
}
