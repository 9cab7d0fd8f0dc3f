/**
 * The sync window opened from the main menu: the list of sync profiles and the actions on them.
 */
public class ProxyWindow extends BrowserWindow implements Page {
    private final MainMenu menu;

    public ProxyWindow(MainApp app, MainMenu menu) {
        super(app);
        this.menu = menu;
        throw new RuntimeException("GAP: ProxyWindow.<init>");
    }
}
