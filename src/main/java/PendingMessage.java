/**
 * Task that applies the text typed in the password panel as the new master password.
 */
class PendingMessage extends UiCommand {

    private final String text;

    PendingMessage(MainApp app, String text) {
        super(app);
        this.text = text;
    }

    /**
     * The typed text becomes the new master password; the storage is keyed with it again.
     */
    public void execute() throws ConnectionException {
        try {
            getDisplay().connect(text);
        } catch (OperationException e) {
            // Rethrown as the type execute declares, keeping the message.
            throw new ConnectionException(e.getMessage());
        }
        // The confirmation is shown only after connect returned without an error.
        showMessage(Messages.get(111));
    }

    public void cleanup() {
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
