/**
 * Key handling of the SSH keys list (HostKeyList): soft keys and list keys of that screen.
 */
public class KeyHandler extends KeyCodes implements Listener2 {
    private final HostKeyList list;
    private final ProxySettingsWindow owner;
    private final MainApp app;
    private ToggleListener toggleListener = null;
    private boolean active = true;

    public KeyHandler(HostKeyList list, ProxySettingsWindow owner, MainApp app) {
        this.list = list;
        this.owner = owner;
        this.app = app;
    }

    public void setToggleListener(ToggleListener l) {
        toggleListener = l;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The soft keys of the SSH keys list: back to the settings list, help, delete the selected key,
     * import a key file (browse for it in mode 2).
     */
    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        // Events without a source, or arriving while there is no list, are dropped.
        if (source == null || list == null) {
            return;
        }
        // Buttons are matched by identity against the ones the owner window holds.
        if (source == ProxySettingsWindow.getBackButton(owner)) {
            owner.showWindow();
        } else if (source == ProxySettingsWindow.getHelpButton(owner)) {
            AppInstance.getInstance().submit(new HelpTask(app, list, "importsshkeyfile.dox"));
        } else if (source == ProxySettingsWindow.getRemoveButton(owner)) {
            // Read now and held final, so the command acts on the key selected at the press even
            // if the selection moves later.
            final Object selected = list.getListView().getSelectedItem();
            // No selection, or an item that is not a HostKey, makes the delete key do nothing.
            if (selected instanceof HostKey) {
                // the store deletes it after the user confirms, and frees the bookmarks using it
                AppInstance.getInstance().execute(new UiCommand(app) {
                    public void execute() throws ConnectionException {
                        app.getFactory().getValueByName(((HostKey) selected).getName(), this);
                    }

                    public void cleanup() {
                        // Reloading after the command leaves the list showing what the store now
                        // holds.
                        list.loadHostKeys();
                    }

                    public AbstractFileSystem[] getHandlers() {
                        return null;
                    }

                    public BrowserWindow getFallbackHandler() {
                        return list;
                    }
                });
            }
        } else if (source == ProxySettingsWindow.getImportButton(owner)) {
            AppInstance.getInstance().setMode(2);
            new ConnectionSelectDialog(app, list).showWindow();
        }
    }
}
