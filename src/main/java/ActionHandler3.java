/**
 * Reacts to the back, save and help buttons of the proxy settings window. Back closes the window
 * when the options screen has no changes, and otherwise opens a three-button child window whose
 * listener receives this handler. Save and help submit tasks to the application instance.
 */
class ActionHandler3 implements Listener2 {
	private final OptionsScreen target;
	private final BrowserWindow dialogFactory;
	private final ProxySettingsWindow frame;
	
	ActionHandler3(ProxySettingsWindow w, OptionsScreen s, BrowserWindow f) {
		this.frame = w;
		this.target = s;
		this.dialogFactory = f;
	}

	/**
	 * Settings are saved only after validate passes and before the InitScreen task is submitted;
	 * otherwise a message is shown and nothing is saved.
	 */
	private void handleAction() {
		if (target.validate()) {
			target.saveSettings();
			AppInstance.getInstance().submit(new InitScreen(frame.getController(), target));
		} else {
			frame.showConfirm(Messages.getInstance().getString(76), Messages.getInstance().getString(95), dialogFactory);
		}
	}
	
	public void onEvent(Event e) {
		// This local hides the target field, so the options screen is reached as this.target;
		// events with no source widget are ignored.
		Widget target = e.getHtmlSource();
		if (target != null) {
		if (target == ProxySettingsWindow.getBackButton(frame)) {
			if (this.target.hasChanges()) {
				ToolItem first = new ToolItem(Messages.getInstance().getString(292));
				ToolItem second = new ToolItem(Messages.getInstance().getString(293));
				ToolItem third = new ToolItem(Messages.getInstance().getString(27));
				third.setFlat(true);
				BrowserWindow claim = dialogFactory.newChildWindow(Messages.getInstance().getString(96), new ToolItem[]{first, second, third});
				claim.addListener(new ThreeButtonActionListener(this, first, second, third));
				
				claim.showWindow();
			} else
				frame.close();
		} else if (target == ProxySettingsWindow.getSaveButton(frame)) 
			handleAction();
		else if (target == ProxySettingsWindow.getHelpButton(frame)) {
			AppInstance.getInstance().submit(new HelpTask(
					frame.getController(), dialogFactory, "miscsettings.dox"));
		}
		}
	}

	static void runHandleAction(ActionHandler3 handler) {
		handler.handleAction();
	}

	static ProxySettingsWindow getFrame(ActionHandler3 handler) {
		return handler.frame;
	}

	static BrowserWindow getDialogFactory(ActionHandler3 handler) {
		return handler.dialogFactory;
	}
}
