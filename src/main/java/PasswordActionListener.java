/**
 * Handles three buttons of a ProxySettingsWindow by the identity of the event's source widget,
 * ignoring events with no source or any other source. Back reshows the window. Apply submits a
 * PendingMessage carrying the panel's current text to the window's controller. Help submits a help
 * task for password.dox.
 */
class PasswordActionListener implements Listener2 {

    private final InputScreen passwordPanel;
    private final ProxySettingsWindow dialogHost;

    PasswordActionListener(ProxySettingsWindow dialogHost, InputScreen passwordPanel) {
        this.dialogHost = dialogHost;
        this.passwordPanel = passwordPanel;
    }

    public void onEvent(Event evt) {

        final Widget source = evt.getHtmlSource();
        if (source == null) {
            return;
        }

        if (source == ProxySettingsWindow.getBackButton(this.dialogHost)) {

            this.dialogHost.showWindow();

        } else if (source == ProxySettingsWindow.getApplyButton(this.dialogHost)) {

            AppInstance.getInstance().submit(new PendingMessage(this.dialogHost.getController(), this.passwordPanel.getText()));

        } else if (source == ProxySettingsWindow.getHelpButton(this.dialogHost)) {

            AppInstance.getInstance().submit(new HelpTask(this.dialogHost.getController(), this.passwordPanel, "password.dox"));
        }
    }
}
