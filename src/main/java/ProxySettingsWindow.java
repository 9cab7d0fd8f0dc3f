/**
 * Settings list window for proxy entries. Every dialog and panel it builds reuses the same SoftKey
 * instances, so a key's label or state is shared across all of them.
 */
public class ProxySettingsWindow extends ListBase {
	private static final Logger log;

	private SoftKey cancelButton;
	private SoftKey okButton;
	private SoftKey applyButton;
	private SoftKey closeButton;
	private SoftKey addButton;
	private SoftKey removeButton;
	private SoftKey editButton;
	private SoftKey upButton;
	private SoftKey downButton;
	private SoftKey testButton;

	public ProxySettingsWindow(MainApp app, BrowserWindow parent) {
		super(app, 3);
		setTitle(Messages.getInstance().getString(7));
		cancelButton = new SoftKey(Messages.getInstance().getString(24));
		applyButton = new SoftKey(Messages.getInstance().getString(26));
		okButton = new SoftKey(Messages.getInstance().getString(32), app.getRotate270Image());
		okButton.setFlat(true);
		closeButton = new SoftKey(Messages.getInstance().getString(39));
		testButton = new SoftKey(Messages.getInstance().getString(67));
		addButton = new SoftKey(Messages.getInstance().getString(43));
		removeButton = new SoftKey(Messages.getInstance().getString(40));
		editButton = new SoftKey(Messages.getInstance().getString(41));
		upButton = new SoftKey(Messages.getInstance().getString(38));
		downButton = new SoftKey(Messages.getInstance().getString(62));
		// The OK key is added to the window as well as set as default, so it shows as a soft key.
		setDefaultKey(okButton);
		// The apply key doubles as the back key, so backing out of this list goes through the
		// apply key's handling.
		setBackKey(applyButton);
		addSoftKey(okButton);
		addSoftKey(cancelButton);
		addSoftKey(applyButton);
		getItems().add(new MenuItem(Messages.getInstance().getString(14), getApp().getMenuItemStyle(), Messages.getEntry(302)));
		getItems().add(new MenuItem(Messages.getInstance().getString(15), getApp().getMenuItemStyle(), Messages.getEntry(303)));
		getItems().add(new MenuItem(Messages.getInstance().getString(16), getApp().getMenuItemStyle(), Messages.getEntry(304)));
		// The extra entry appears only when the application name starts with "PaderSyncFM"; other
		// builds get the base three plus the optional ones below.
		if (SettingsStore.app.getName().startsWith("PaderSyncFM")) {
			getItems().add(new MenuItem(Messages.getInstance().getString(20), getApp().getMenuItemStyle(), Messages.getEntry(305)));
		}
		// Assumes SettingsStore.app is a SyncApp; any other application type makes this cast throw
		// ClassCastException while the window is being built.
		if (((SyncApp)SettingsStore.app).hasExtraOptions()) {
			getItems().add(new MenuItem(Messages.getInstance().getString(17), getApp().getMenuItemStyle(), Messages.getEntry(306)));
			getItems().add(new MenuItem(Messages.getInstance().getString(18), getApp().getMenuItemStyle(), Messages.getEntry(307)));
		}
		if (((SyncApp)SettingsStore.app).hasAdvancedOptions()) {
			getItems().add(new MenuItem(Messages.getInstance().getString(19), getApp().getMenuItemStyle(), Messages.getEntry(308)));
		}
		setListener(new MainListener(this, parent));
	}

	private InputScreen createConfirmDialog() {
		InputScreen confirmDialog = new InputScreen(getApp(), Messages.getInstance().getString(14), Messages.getInstance().getString(119), false);
		confirmDialog.addSoftKey(okButton);
		confirmDialog.setDefaultKey(okButton);
		confirmDialog.addSoftKey(testButton);
		confirmDialog.addSoftKey(cancelButton);
		confirmDialog.setListener(new PasswordActionListener(this, confirmDialog));
		return confirmDialog;
	}

	private BrowserWindow createProxyTypePanel(ListenerIface iface) {
		// Entry order is the type index the listener sees: 0 SSH Gate, 1 HTTP, 2 HTTPS, 3 SOCKS
		// 4a, 4 SOCKS 5.
		ListBase list = new ListBase(getApp(), 11);
		list.setTitle(Messages.getInstance().getString(88));
		list.getItems().add(new MenuItem("SSH Gate", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("HTTP", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("HTTPS", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("SOCKS 4a", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("SOCKS 5", getApp().getListItemStyle()));
		list.setDefaultKey(okButton);
		list.setBackKey(applyButton);
		list.addSoftKey(okButton);
		list.addSoftKey(applyButton);
		list.setListener(new ProxyTypeListener(this, iface, list));
		return list;
	}

	public BrowserWindow createMainWindow() {
		BrowserWindow win = new BrowserWindow(getApp());
		// 14869218 is 0xE2E3E2, a light grey background.
		win.getBody().getStyle().setBackgroundColor(14869218);
		win.setTitle(Messages.getInstance().getString(15));
		OptionsScreen screen = new OptionsScreen(this, getApp(), win);
		win.add((Object)"Center", (StatusEvent)screen);
		screen.setBorderVisible(false);
		screen.setExpanded(true);
		screen.setFocusable(false);
		win.setScrollable(false);
		win.addSoftKey(okButton);
		win.setDefaultKey(okButton);
		win.addSoftKey(cancelButton);
		win.addSoftKey(closeButton);
		win.setListener(new ActionHandler3(this, screen, win));
		return win;
	}

	private BrowserWindow createEditPanel(Bookmark bookmark, ListenerIface iface, boolean isNew) {
		BrowserWindow win = new BrowserWindow(getApp());
		win.setTitle(Bookmark.typeName(bookmark.getType()));
		win.setDefaultKey(okButton);
		// Back is cleared so the edit form can only be left through its OK, cancel or close keys.
		win.setBackKey((Widget)null);
		win.addSoftKey(okButton);
		win.addSoftKey(cancelButton);
		win.addSoftKey(closeButton);
		// The name is captured before the form exists, so the listener can still match the entry
		// by its old name after the user renames it.
		String oldName = bookmark.getProperty(Bookmark.KEY_NAME);
		ConnectionSettingsForm form = new ConnectionSettingsForm(getApp(), bookmark, true, win);
		// Stored values are loaded into the form only when editing; a new bookmark starts from
		// what the form sets up by itself.
		if (!isNew) {
			form.restoreInput();
		}
		form.setBorderVisible(false);
		form.setExpanded(true);
		win.setScrollable(false);
		win.add((Object)"Center", (StatusEvent)form);
		win.setListener(new GatewayActionListener(this, form, iface, isNew, oldName, win, bookmark));
		return win;
	}
	
	/**
	 * Package-level accessors let the separate listener classes reach the private keys and factory
	 * methods.
	 */
	static SoftKey getOkButton(ProxySettingsWindow w) {
		return w.okButton;
	}
	
	static SoftKey getApplyButton(ProxySettingsWindow w) {
		return w.applyButton;
	}
	
	static InputScreen getConfirmDialog(ProxySettingsWindow w) {
		return w.createConfirmDialog();
	}
	
	static SoftKey getCancelButton(ProxySettingsWindow w) {
		return w.cancelButton;
	}
	
	static SoftKey getTestButton(ProxySettingsWindow w) {
		return w.testButton;
	}
	
	static BrowserWindow invokeCreateEditPanel(ProxySettingsWindow w, Bookmark bookmark, ListenerIface iface, boolean isNew) {
		return w.createEditPanel(bookmark, iface, isNew);
	}
	
	static SoftKey getCloseButton(ProxySettingsWindow w) {
		return w.closeButton;
	}
	
	static SoftKey getUpButton(ProxySettingsWindow w) {
		return w.upButton;
	}

	static SoftKey getRemoveButton(ProxySettingsWindow w) {
		return w.removeButton;
	}

	static Logger getLog() {
		return log;
	}

	static SoftKey getDownButton(ProxySettingsWindow w) {
		return w.downButton;
	}
	
	static SoftKey getAddButton(ProxySettingsWindow w) {
		return w.addButton;
	}
	
	static BrowserWindow invokeCreateProxyTypePanel(ProxySettingsWindow w, ListenerIface iface) {
		return w.createProxyTypePanel(iface);
	}

	/**
	 * The soft key layout of the device; the "Reverse Softbuttons" option is offered for layout 2.
	 */
	int getProxyType() {
		return getMenuBar().getDisplayMode();
	}

	static SoftKey getEditButton(ProxySettingsWindow w) {
		return w.editButton;
	}

	static {
		log = Logger.getLogger(ProxySettingsWindow.class);
	}
}
