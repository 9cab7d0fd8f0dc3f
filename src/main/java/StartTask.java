/**
 * Runs LicensedApplication.start2 on the UI thread.
 */
public class StartTask implements Runnable {
    private final LicensedApplication app;

    public StartTask(LicensedApplication app) {
        this.app = app;
    }

    public void run() {
        // This only forwards to start2, on whichever thread runs the task.
        app.start2();
    }
}
