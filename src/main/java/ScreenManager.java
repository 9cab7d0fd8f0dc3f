/**
 * Keeps the screen shown on the display.
 */
public class ScreenManager {
    public static ScreenManager instance;
    private Screen current;

    public Screen getCurrentScreen() {
        throw new RuntimeException("GAP: ScreenManager.getCurrentScreen");
    }

    public void setCurrentScreen(Screen screen) {
        throw new RuntimeException("GAP: ScreenManager.setCurrentScreen");
    }
}
