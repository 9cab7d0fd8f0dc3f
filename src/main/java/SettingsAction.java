/**
 * Background task started from the main menu's status item (applies the settings page).
 */
public class SettingsAction extends UiCommand {
    private final MainMenu menu;

    public SettingsAction(MainMenu menu, MainApp app) {
        super(app);
        this.menu = menu;
    }

    public void execute() throws ConnectionException {
        throw new RuntimeException("GAP: SettingsAction.execute");
    }

    public void cleanup() {
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
