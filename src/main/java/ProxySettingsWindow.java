/**
 * Shows a settings menu whose entries depend on the running application, and builds the
 * sub-windows reached from it: a confirmation dialog, a proxy type list, an options window and a
 * bookmark edit form. Each sub-window is created fresh on request but reuses the SoftKey objects
 * made once in the constructor, so one key can sit on several windows at once. Every window gets
 * its own listener, handed this instance, and the package-level static methods expose the private
 * keys and builders.
 */
public class ProxySettingsWindow extends ListBase {
	/**
	 * Shared by all instances; assigned in the static initializer and handed out by getLog.
	 */
	private static final Logger log;

	/**
	 * Key fields are filled once in the constructor and never reassigned, so every window built
	 * below shows the same key objects.
	 */
	private SoftKey helpButton;
	private SoftKey backButton;
	private SoftKey selectButton;
	private SoftKey saveButton;
	private SoftKey addButton;
	private SoftKey removeButton;
	private SoftKey editButton;
	private SoftKey propertiesButton;
	private SoftKey importButton;
	private SoftKey applyButton;

	public ProxySettingsWindow(MainApp app, BrowserWindow parent) {
		super(app, 3);
		setTitle(Messages.getInstance().getString(7));
		helpButton = new SoftKey(Messages.getInstance().getString(24));
		selectButton = new SoftKey(Messages.getInstance().getString(26));
		backButton = new SoftKey(Messages.getInstance().getString(32), app.getRotate270Image());
		backButton.setFlat(true);
		saveButton = new SoftKey(Messages.getInstance().getString(39));
		applyButton = new SoftKey(Messages.getInstance().getString(67));
		addButton = new SoftKey(Messages.getInstance().getString(43));
		removeButton = new SoftKey(Messages.getInstance().getString(40));
		editButton = new SoftKey(Messages.getInstance().getString(41));
		propertiesButton = new SoftKey(Messages.getInstance().getString(38));
		importButton = new SoftKey(Messages.getInstance().getString(62));
		// The Back key is added to the window as well as set as default, so it shows as a soft key.
		setDefaultKey(backButton);
		// The Select key doubles as the back key, so backing out of this list goes through the
		// Select key's handling.
		setBackKey(selectButton);
		addSoftKey(backButton);
		addSoftKey(helpButton);
		addSoftKey(selectButton);
		// Three entries always appear; with the name prefix and both application flags true the
		// list grows to seven (3 + 1 + 2 + 1).
		getItems().add(new MenuItem(Messages.getInstance().getString(14), getApp().getMenuItemStyle(), Messages.getEntry(302)));
		getItems().add(new MenuItem(Messages.getInstance().getString(15), getApp().getMenuItemStyle(), Messages.getEntry(303)));
		getItems().add(new MenuItem(Messages.getInstance().getString(16), getApp().getMenuItemStyle(), Messages.getEntry(304)));
		// A null application name would throw here before any optional entry is added.
		if (SettingsStore.app.getName().startsWith("PaderSyncFM")) {
			getItems().add(new MenuItem(Messages.getInstance().getString(20), getApp().getMenuItemStyle(), Messages.getEntry(305)));
		}
		// Assumes SettingsStore.app is a SyncApp; any other application type makes this cast throw
		// ClassCastException while the window is being built.
		if (((SyncApp)SettingsStore.app).hasExtraOptions()) {
			getItems().add(new MenuItem(Messages.getInstance().getString(17), getApp().getMenuItemStyle(), Messages.getEntry(306)));
			getItems().add(new MenuItem(Messages.getInstance().getString(18), getApp().getMenuItemStyle(), Messages.getEntry(307)));
		}
		// Checked independently of the previous flag, so this entry can appear without the two
		// before it.
		if (((SyncApp)SettingsStore.app).hasAdvancedOptions()) {
			getItems().add(new MenuItem(Messages.getInstance().getString(19), getApp().getMenuItemStyle(), Messages.getEntry(308)));
		}
		// Set last, after every item exists; the listener also gets the parent window passed in.
		setListener(new MainListener(this, parent));
	}

	/**
	 * Returns a new dialog on each call, titled like the first menu entry; its listener gets both
	 * this window and the dialog.
	 */
	private InputScreen createConfirmDialog() {
		InputScreen confirmDialog = new InputScreen(getApp(), Messages.getInstance().getString(14), Messages.getInstance().getString(119), false);
		confirmDialog.addSoftKey(backButton);
		confirmDialog.setDefaultKey(backButton);
		confirmDialog.addSoftKey(applyButton);
		confirmDialog.addSoftKey(helpButton);
		confirmDialog.setListener(new PasswordActionListener(this, confirmDialog));
		return confirmDialog;
	}

	/**
	 * Builds a new list on each call with five protocol entries in a fixed order; the listener
	 * gets this window, the caller's iface and the list.
	 */
	private BrowserWindow createProxyTypePanel(ListenerIface iface) {
		ListBase list = new ListBase(getApp(), 11);
		list.setTitle(Messages.getInstance().getString(88));
		list.getItems().add(new MenuItem("SSH Gate", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("HTTP", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("HTTPS", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("SOCKS 4a", getApp().getListItemStyle()));
		list.getItems().add(new MenuItem("SOCKS 5", getApp().getListItemStyle()));
		// Same key setup as the top menu: Back is default while Select acts as the back key.
		list.setDefaultKey(backButton);
		list.setBackKey(selectButton);
		list.addSoftKey(backButton);
		list.addSoftKey(selectButton);
		list.setListener(new ProxyTypeListener(this, iface, list));
		return list;
	}

	/**
	 * Public, unlike the other builders; the options screen fills the centre with no border or
	 * focus, and ActionHandler3 gets both screen and window.
	 */
	public BrowserWindow createMainWindow() {
		BrowserWindow win = new BrowserWindow(getApp());
		win.getBody().getStyle().setBackgroundColor(14869218);
		win.setTitle(Messages.getInstance().getString(15));
		OptionsScreen screen = new OptionsScreen(this, getApp(), win);
		win.add((Object)"Center", (StatusEvent)screen);
		screen.setBorderVisible(false);
		screen.setExpanded(true);
		screen.setFocusable(false);
		win.setScrollable(false);
		win.addSoftKey(backButton);
		win.setDefaultKey(backButton);
		win.addSoftKey(helpButton);
		win.addSoftKey(saveButton);
		win.setListener(new ActionHandler3(this, screen, win));
		return win;
	}

	private BrowserWindow createEditPanel(Bookmark bookmark, ListenerIface iface, boolean isNew) {
		BrowserWindow win = new BrowserWindow(getApp());
		win.setTitle(Bookmark.typeName(bookmark.getType()));
		win.setDefaultKey(backButton);
		// Back is cleared so the edit form can only be left through its Back, Help or Save keys.
		win.setBackKey((Widget)null);
		win.addSoftKey(backButton);
		win.addSoftKey(helpButton);
		win.addSoftKey(saveButton);
		// Read before the form exists, so the listener receives the name as it stood when the
		// panel opened.
		String oldName = bookmark.getProperty(Bookmark.KEY_NAME);
		ConnectionSettingsForm form = new ConnectionSettingsForm(getApp(), bookmark, true, win);
		// Only an existing bookmark restores its saved input into the form; a new one starts from
		// what the form constructor sets.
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
	 * These package-level static methods take the window as an argument and either return its
	 * private keys or run its private builders.
	 */
	static SoftKey getBackButton(ProxySettingsWindow w) {
		return w.backButton;
	}
	
	static SoftKey getSelectButton(ProxySettingsWindow w) {
		return w.selectButton;
	}
	
	/**
	 * Not a getter of a stored dialog: each call builds a new one.
	 */
	static InputScreen getConfirmDialog(ProxySettingsWindow w) {
		return w.createConfirmDialog();
	}
	
	static SoftKey getHelpButton(ProxySettingsWindow w) {
		return w.helpButton;
	}
	
	static SoftKey getApplyButton(ProxySettingsWindow w) {
		return w.applyButton;
	}
	
	static BrowserWindow invokeCreateEditPanel(ProxySettingsWindow w, Bookmark bookmark, ListenerIface iface, boolean isNew) {
		return w.createEditPanel(bookmark, iface, isNew);
	}
	
	static SoftKey getSaveButton(ProxySettingsWindow w) {
		return w.saveButton;
	}
	
	static SoftKey getPropertiesButton(ProxySettingsWindow w) {
		return w.propertiesButton;
	}

	static SoftKey getRemoveButton(ProxySettingsWindow w) {
		return w.removeButton;
	}

	static Logger getLog() {
		return log;
	}

	static SoftKey getImportButton(ProxySettingsWindow w) {
		return w.importButton;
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
		// Read from the menu bar on every call, so it follows later changes to its display mode.
		return getMenuBar().getDisplayMode();
	}

	static SoftKey getEditButton(ProxySettingsWindow w) {
		return w.editButton;
	}

	static {
		// Runs once at class load, before any constructor or getLog call can use the logger.
		log = Logger.getLogger(ProxySettingsWindow.class);
	}
}
