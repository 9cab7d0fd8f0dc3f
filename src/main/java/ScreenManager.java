/**
 * Keeps the screen shown on the display: the host's current screen.
 */
public class ScreenManager {
    /**
     * Holds no screen itself; both calls go straight to the Device instance.
     */
    public static ScreenManager instance = new ScreenManager();

    public Screen getCurrentScreen() {
        return Device.getInstance().getCurrent();
    }

    public void setCurrentScreen(Screen screen) {
        Device.getInstance().showScreen(screen);
    }
}
