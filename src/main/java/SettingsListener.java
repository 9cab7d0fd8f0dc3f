/**
 * Handles back, help, save and connect of the bookmark settings form. Back keeps the input for
 * the next form of that type; save and connect first check the form.
 */
public class SettingsListener implements Listener2 {
    /**
     * The dialog's buttons are found through ConnectionSelectDialog and matched to the event
     * source by identity.
     */
    private ConnectionSelectDialog dialog;
    private ConnectionSettingsForm form;
    private String originalName;
    private BrowserWindow window;
    private boolean silent;
    private BrowserWindow owner;
    private Bookmark entry;

    public SettingsListener(ConnectionSelectDialog dialog, ConnectionSettingsForm form, String originalName, BrowserWindow window, boolean silent, BrowserWindow owner, Bookmark entry) {
        this.dialog = dialog;
        this.form = form;
        this.originalName = originalName;
        this.window = window;
        this.silent = silent;
        this.owner = owner;
        this.entry = entry;
    }

    public void onEvent(Event event) {
        // Events without an HTML source are ignored.
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        if (source == ConnectionSelectDialog.getBackButton(dialog)) {
            // The input is saved before the owner window is shown, so it is still there when this
            // type of form opens again.
            form.saveInput();
            owner.showWindow();
        } else if (source == ConnectionSelectDialog.getHelpButton(dialog)) {
            // Help submits a HelpTask for the bookmarks topic to the application instance.
            AppInstance.getInstance().submit(new HelpTask(dialog.getController(), window, "bookmarks.dox"));
        } else if (source == ConnectionSelectDialog.getSaveButton(dialog)
                || source == ConnectionSelectDialog.getConnectButton(dialog)) {
            // Save and connect share this check.
            if (!form.validate()) {
                // Invalid input saves nothing; the message returns to the form.
                dialog.showConfirm(Messages.getInstance().getString(76), Messages.getInstance().getString(95), window);
                return;
            }
            // applySettings runs after validation and before either task reads getSettings.
            form.applySettings();
            if (source == ConnectionSelectDialog.getSaveButton(dialog)) {
                // Save also passes originalName; connect submits CacheBrowserNode with the
                // settings and the dialog only.
                AppInstance.getInstance().submit(new FileSaveAction(dialog.getController(), form.getSettings(),
                        originalName, dialog, form));
            } else {
                AppInstance.getInstance().submit(new CacheBrowserNode(dialog.getController(), form.getSettings(), dialog));
            }
        }
    }
}
