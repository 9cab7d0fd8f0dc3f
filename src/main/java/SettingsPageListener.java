/**
 * Handles quit and save of the settings page opened from the main menu.
 */
public class SettingsPageListener implements Listener2 {
    private MainMenu menu;
    private ToolItem quitItem;
    private Page parent;
    private ToolItem saveItem;
    private Dialog page;

    public SettingsPageListener(MainMenu menu, ToolItem quitItem, Page parent, ToolItem saveItem, Dialog page) {
        this.menu = menu;
        this.quitItem = quitItem;
        this.parent = parent;
        this.saveItem = saveItem;
        this.page = page;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: SettingsPageListener.onEvent");
    }
}
