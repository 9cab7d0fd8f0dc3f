/**
 * Task submitted after the misc settings were saved: applies them.
 */
class InitScreen extends UiCommand {

    private final OptionsScreen target;

    InitScreen(MainApp app, OptionsScreen target) {
        super(app);
        this.target = target;
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: InitScreen.execute");
    }

    public void cleanup() {
        throw new RuntimeException("GAP: InitScreen.cleanup");
    }

    public AbstractFileSystem[] getHandlers() {
        throw new RuntimeException("GAP: InitScreen.getHandlers");
    }
}
