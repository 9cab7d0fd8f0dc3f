/**
 * List window that shows one HostKey entry for each name from the factory held by
 * SettingsStore.app, plus the owner window's buttons. loadHostKeys, run from the constructor and
 * from reload, clears and rebuilds the list each time. A failure while reading names is logged and
 * the buttons are still added. The remove button is added and the properties button selected only
 * when at least one key was loaded.
 */
class HostKeyList extends ListBase implements ListenerIface {

	private final ProxySettingsWindow owner;

	public HostKeyList(ProxySettingsWindow owner, MainApp app) {
		super(app, 10);
		this.owner = owner;
		this.setTitle(Messages.getInstance().getString(18));
		this.loadHostKeys();
		this.setKeyHandler(new KeyHandler(this, owner, app));
	}


	public void reload() {
		this.loadHostKeys();
	}

	public void loadHostKeys() {
		this.clearItems();
		this.rebuild();
		try {
			String[] keys = SettingsStore.app.getFactory().getNames();
			for (int i = 0; i < keys.length; i++) {
				this.getModel().addKey(new HostKey(keys[i]));
			}
		} catch (Exception e) {
			ProxySettingsWindow.getLog().errorCause("failed to get host keys", e);
		} catch (Error e) {
			ProxySettingsWindow.getLog().errorCause("failed to get host keys", e);
		}
		this.addButton(ProxySettingsWindow.getBackButton(this.owner));
		this.setDefaultButton(ProxySettingsWindow.getBackButton(this.owner));
		this.addButton(ProxySettingsWindow.getHelpButton(this.owner));
		if (this.getModel().getCount() > 0) {
			this.addButton(ProxySettingsWindow.getRemoveButton(this.owner));
			this.setSelectedButton(ProxySettingsWindow.getPropertiesButton(this.owner));
		}
		this.addButton(ProxySettingsWindow.getImportButton(this.owner));
	}
}
