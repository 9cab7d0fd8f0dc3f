/**
 * Task that tests the text typed in the password panel.
 */
class PendingMessage extends UiCommand {

    private final String text;

    PendingMessage(MainApp app, String text) {
        super(app);
        this.text = text;
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: PendingMessage.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: PendingMessage.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        throw new RuntimeException("GAP: PendingMessage.getHandlers");
    }
}
