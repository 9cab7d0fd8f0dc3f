/**
 * Task submitted after the misc settings were saved: applies them.
 */
class InitScreen extends UiCommand {

    private final OptionsScreen target;

    InitScreen(MainApp app, OptionsScreen target) {
        super(app);
        this.target = target;
    }

    /**
     * Writes the saved options to the record store and sets the chosen log level (the index of
     * the log level choice is the level); the saved values are the form's new baseline.
     */
    public void execute() throws ConnectionException {
        // The settings are saved first, so the snapshot matches what was stored.
        SettingsStore.getStore().save();
        target.snapshotValues();
        if (getDisplay().isLoggingSupported()) {
            // The log level is set only where the display supports logging.
            Logger.setLevel(SettingsStore.getInteger("_36").intValue());
        }
    }

    public void cleanup() {
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }

    /** The settings window comes back, also after a save from the Back prompt. */
    public BrowserWindow getFallbackHandler() {
        // This window is returned whether the save came from the form or from the Back prompt.
        return target.getPanel();
    }
}
