/**
 * Handles the keys of the settings menu list: back to the parent, help, and select, which opens
 * the screen of the selected entry.
 */
public class MainListener implements Listener2 {
    private ProxySettingsWindow window;
    private BrowserWindow parent;

    public MainListener(ProxySettingsWindow window, BrowserWindow parent) {
        this.window = window;
        this.parent = parent;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        MainApp app = window.getController();
        if (source == ProxySettingsWindow.getOkButton(window)) {
            parent.closeWindow();
        } else if (source == ProxySettingsWindow.getCancelButton(window)) {
            AppInstance.getInstance().submit(new HelpTask(app, window, "index.dox"));
        } else if (source == ProxySettingsWindow.getApplyButton(window)) {
            Object selected = window.getListView().getSelectedItem();
            if (!(selected instanceof ListItem)) {
                return;
            }
            // Entries are told apart by their label text, as the window set them.
            String name = ((ListItem) selected).getName();
            if (name.equals(Messages.getInstance().getString(14))) {
                ProxySettingsWindow.getConfirmDialog(window).closeWindow();
            } else if (name.equals(Messages.getInstance().getString(15))) {
                window.createMainWindow().closeWindow();
            } else if (name.equals(Messages.getInstance().getString(16))) {
                new FileManagerDialog(app, null).closeWindow();
            } else if (name.equals(Messages.getInstance().getString(18))) {
                new HostKeyList(window, app).closeWindow();
            }
        }
    }
}
