/**
 * On any event, shows the target window if one was given; otherwise it pushes the application's
 * root screen when there is one.
 */
class ScreenDismissListener implements Listener2 {
	private final BrowserWindow target;
	  private final BrowserWindow owner;

	ScreenDismissListener(BrowserWindow owner, BrowserWindow target) {
		this.owner = owner;
		this.target = target;
	}

	public void onEvent(Event event) {
		if (target != null) {
			target.showWindow();
		} else {
			Screen screen = SettingsStore.app.getRootScreen();
			if (screen != null) {
				SettingsStore.app.pushScreen(screen);
			}
		}
	}
}
