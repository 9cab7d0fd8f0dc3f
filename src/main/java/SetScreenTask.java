/**
 * Runs LicensedApplication.setScreen on the UI thread.
 */
public class SetScreenTask implements Runnable {
    private final LicensedApplication app;
    private final Screen screen;

    public SetScreenTask(LicensedApplication app, Screen screen) {
        this.app = app;
        this.screen = screen;
    }

    /**
     * The app and screen are held until run, so the switch happens on whichever thread runs this
     * task.
     */
    public void run() {
        app.setScreen(screen);
    }
}
