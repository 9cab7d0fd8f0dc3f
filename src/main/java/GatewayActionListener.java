/**
 * Handles the controls of a ProxySettingsWindow. getBackButton stores the input and closes the
 * panel, getSaveButton validates and saves, and getHelpButton opens the help page for the
 * settings type.
 */
class GatewayActionListener implements Listener2 {
	/**
	 * Refers to the form holding the input.
	 */
	private final ConnectionSettingsForm target;
	/**
	 * Refers to the panel that should be closed.
	 */
	private final ListenerIface panel;
	/**
	 * If true the path is passed on when saving.
	 */
	private final boolean useSubmitPath;
	/**
	 * The path to save the settings file to.
	 */
	private final String path;
	/**
	 * The window around the modal window.
	 */
	private final BrowserWindow view;
	/**
	 * The settings whose type selects the help page.
	 */
	private final Bookmark settings;
	/**
	 * Refers to the current modal window.
	 */
	private final ProxySettingsWindow owner;
	
	/**
	 * Sole constructor.
	 * <p>
	 * @param owner Refers to the currently active modal window.
	 * @param target Refers to the form holding the input.
	 * @param panel The panel to close when the question is answered,
	 * @param useSubmitPath If true the path is passed on when saving.
	 * @param path The path to save the settings file to.
	 * @param view The window that is around the modal window.
	 * @param settings The settings whose type selects the help page.
	 */
	GatewayActionListener(ProxySettingsWindow owner,
						  ConnectionSettingsForm      target,
						  ListenerIface          panel,
						  boolean               useSubmitPath,
						  String                 path,
						  BrowserWindow                 view,
						  Bookmark               settings){
		this.owner         = owner;
		this.target        = target;
		this.panel         = panel;
		this.useSubmitPath = useSubmitPath;
		this.path          = path;
		this.view          = view;
		this.settings      = settings;
	}

	/**
	 * Triggered when a control of the modal window is used.
	 * <p>
	 * @param event The basic event.
	 */
	@Override
	public void onEvent(Event event){
		Widget control = event.getHtmlSource();
		if(control != null){
			if(control == ProxySettingsWindow.getBackButton(owner)){
				// Here panel must be a BrowserWindow, or the cast throws ClassCastException.
				target.saveInput();
				((BrowserWindow)panel).showWindow();
			} else if(control == ProxySettingsWindow.getSaveButton(owner)){
				if(target.validate()){
					target.applySettings();
					// The path is passed on only when useSubmitPath is set, otherwise null.
					AppInstance.getInstance().submit(new FileSaveAction(owner.
										   getController(),
												 target.getSettings(),
												 useSubmitPath ? path : null,
												 panel,
												 target));
				} else{
					// Invalid input saves nothing; the user only sees a message in view.
					owner.showConfirm(Messages.getInstance()
													  .getString(76),
											   Messages.getInstance()
													  .getString(95),
											   view);
				}
			} else if(control == ProxySettingsWindow.getHelpButton(owner)){
				// Types are compared by byte value. A type not listed here opens no help page.
				if(settings.getType().byteValue() ==
				   Bookmark.PROXY_HTTP.byteValue()){
					AppInstance.getInstance().submit(new HelpTask(owner.getController(),
										   view,
										   "httpinput.dox"));
				} else if(settings.getType().byteValue() ==
						  Bookmark.PROXY_HTTPS.byteValue()){
					AppInstance.getInstance().submit(new HelpTask(owner.getController(),
										   view,
										   "httpsinput.dox"));
				} else if(settings.getType().byteValue() ==
						  Bookmark.PROXY_SOCKS4A.byteValue()){
					AppInstance.getInstance().submit(new HelpTask(owner.getController(),
										   view,
										   "socks4ainput.dox"));
				} else if(settings.getType().byteValue() ==
						  Bookmark.PROXY_SOCKS5.byteValue()){
					AppInstance.getInstance().submit(new HelpTask(owner.getController(),
										   view,
										   "socks5input.dox"));
				} else if(settings.getType().byteValue() ==
						  Bookmark.TYPE_SSH_GATE.byteValue()){
					AppInstance.getInstance().submit(new HelpTask(owner.getController(),
										   view,
										   "sshgateinput.dox"));
				}
			}
		}
	}
}
