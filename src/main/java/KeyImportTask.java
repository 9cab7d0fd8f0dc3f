/**
 * UI command that imports settings from the file at keyPath through SettingsCodec, passing itself
 * along. After execute succeeds, the title becomes "Import complete.", and before that the
 * inherited title is used. It falls back to the main menu and offers no file system handlers.
 */
public class KeyImportTask extends UiCommand {
    private String completionMessage = null;
    private String keyPath;

    public KeyImportTask(MainApp display, String keyPath) {
        super(display);
        this.keyPath = keyPath;
    }

    public void execute() throws ConnectionException {
        new SettingsCodec().importSettings(keyPath, this);
        completionMessage = "Import complete.";
    }

    public void cleanup() {
    }

    public BrowserWindow getFallbackHandler() {
        return new MainMenu(getDisplay());
    }

    public String getTitle() {
        if (completionMessage != null)
            return completionMessage;
        return super.getTitle();
    }

    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[0];
    }
}
