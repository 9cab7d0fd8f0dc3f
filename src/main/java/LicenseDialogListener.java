/**
 * Routes events by comparing their source widget with three items that MainMenu exposes for the
 * wizard, and ignores events with no source. The update item sets application state 0 and reshows
 * the dialog. The help item queues a help task for licensesourcechoice.dox. The close item reads
 * the installer's selected index: 0 opens the accepted page, 1 sets state 1 and opens the rejected
 * page, and any other index does nothing.
 */
class LicenseDialogListener implements Listener2 {

    private final BrowserWindow dialog;
    private final ListBase installer;
    private final MainMenu wizard;

    LicenseDialogListener(MainMenu wizard, BrowserWindow dialog, ListBase installer) {
        this.wizard = wizard;
        this.dialog = dialog;
        this.installer = installer;
    }

    public void onEvent(Event evt) {

        final Widget source = evt.getHtmlSource();
        if (source == null) {
            return;
        }

        if (source == MainMenu.getUpdateItem(this.wizard)) {

            AppInstance.getInstance().setState(0);
            this.dialog.showWindow();

        } else if (source == MainMenu.getHelpItem(this.wizard)) {

            AppInstance.getInstance().submit(new HelpTask(this.wizard.getController(), this.installer, "licensesourcechoice.dox"));

        } else if (source == MainMenu.getCloseItem(this.wizard)) {

            final int ix = this.installer.getSelection().getIndex();

            if (ix == 0) {

                this.wizard.createAcceptedPage(this.installer).showWindow();

            } else if (ix == 1) {

                AppInstance.getInstance().setState(1);
                this.wizard.createRejectedPage(this.installer).showWindow();
            }
        }
    }
}
