/**
 * Runs LicensedApplication.refresh on the UI thread.
 */
public class RefreshTask implements Runnable {
    private final LicensedApplication app;

    public RefreshTask(LicensedApplication app) {
        this.app = app;
    }

    public void run() {
        // Each run calls refresh again, so the same task may be posted more than once.
        app.refresh();
    }
}
