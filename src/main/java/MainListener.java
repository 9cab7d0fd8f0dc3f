/**
 * Handles the keys of the settings menu list: back to the parent, help, and select, which opens
 * the screen of the selected entry.
 */
public class MainListener implements Listener2 {
    /**
     * The settings window; its Back, Help, Select and Remove widgets are matched by identity, and
     * the entry lists return to it.
     */
    private ProxySettingsWindow window;
    private BrowserWindow parent;

    public MainListener(ProxySettingsWindow window, BrowserWindow parent) {
        this.window = window;
        this.parent = parent;
    }

    /**
     * Each branch compares the event source by reference with one of the window's buttons; an
     * event without a source is ignored.
     */
    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        MainApp app = window.getController();
        if (source == ProxySettingsWindow.getBackButton(window)) {
            parent.showWindow();
        } else if (source == ProxySettingsWindow.getHelpButton(window)) {
            AppInstance.getInstance().submit(new HelpTask(app, window, "index.dox"));
        } else if (source == ProxySettingsWindow.getSelectButton(window)) {
            Object selected = window.getListView().getSelectedItem();
            // With nothing selected, or a selection that is not a ListItem, Select does nothing.
            if (!(selected instanceof ListItem)) {
                return;
            }
            // Entries are told apart by their label text, as the window set them.
            String name = ((ListItem) selected).getName();
            // The label is compared with message strings 14 to 19; for example, a label equal to
            // string 17 calls showEntries with true and string 19 calls it with false.
            if (name.equals(Messages.getInstance().getString(14))) {
                ProxySettingsWindow.getConfirmDialog(window).showWindow();
            } else if (name.equals(Messages.getInstance().getString(15))) {
                window.createMainWindow().showWindow();
            } else if (name.equals(Messages.getInstance().getString(16))) {
                new FileManagerDialog(app, null).showWindow();
            } else if (name.equals(Messages.getInstance().getString(18))) {
                new HostKeyList(window, app).showWindow();
            } else if (name.equals(Messages.getInstance().getString(17))
                    || name.equals(Messages.getInstance().getString(19))) {
                // Labels 17 and 19 both come here; the flag is true only for 17, which picks the
                // hosts over the certificates.
                showEntries(app, name.equals(Messages.getInstance().getString(17)));
            }
        }
    }

    /**
     * The SSH known hosts (PluginFactory) or the SSL certificates (SecureConnection): Back, and
     * Delete of the selected entry, after which the list is shown again.
     */
    void showEntries(final MainApp app, final boolean hosts) {
        String[] names;
        try {
            // If reading the names fails, the list is still shown, empty, with only the Back key.
            names = hosts ? app.getFactory().getProperties() : SecureConnection.getCertificateNames();
        } catch (ConnectionException e) {
            names = new String[0];
        }
        final ListBase list = new ListBase(app, 10);
        list.setTitle(Messages.getInstance().getString(hosts ? 17 : 19));
        for (int i = 0; i < names.length; i++) {
            list.getItems().add(new HostKey(names[i]));
        }
        list.setBackKey(ProxySettingsWindow.getBackButton(window));
        // The Remove key is added only when there is at least one entry.
        if (names.length > 0) {
            list.addSoftKey(ProxySettingsWindow.getRemoveButton(window));
        }
        list.setListener(new Listener2() {
            public void onEvent(Event event) {
                Widget source = event.getHtmlSource();
                // The selection is read when the key is pressed and kept in finals, so the command
                // deletes the entry chosen at that moment.
                final Object selected = list.getListView().getSelectedItem();
                final int index = list.getListView().getSelectedIndex();
                // Back here returns to the settings window, not to its parent.
                if (source == ProxySettingsWindow.getBackButton(window)) {
                    window.showWindow();
                } else if (source == ProxySettingsWindow.getRemoveButton(window) && selected instanceof ListItem) {
                    AppInstance.getInstance().execute(new UiCommand(app) {
                        public void execute() throws ConnectionException {
                            // Hosts are removed by their position through the factory, with this
                            // command passed along, while certificates are removed by name.
                            if (hosts) {
                                app.getFactory().getValueByIndex(index, this);
                            } else {
                                SecureConnection.removeCertificate(((ListItem) selected).getName());
                            }
                            // Rebuilding the screen reads the names again, so the removed entry is
                            // gone, and an emptied list loses its Remove key.
                            showEntries(app, hosts);
                        }

                        public void cleanup() {
                        }

                        public AbstractFileSystem[] getHandlers() {
                            return null;
                        }
                    });
                }
            }
        });
        list.showWindow();
    }
}
