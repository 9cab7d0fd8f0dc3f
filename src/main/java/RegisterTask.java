/**
 * Runs LicensedApplication.register on the UI thread.
 */
public class RegisterTask implements Runnable {
    private final LicensedApplication app;
    private final HostProfile profile;
    private final SessionView view;

    public RegisterTask(LicensedApplication app, HostProfile profile, SessionView view) {
        this.app = app;
        this.profile = profile;
        this.view = view;
    }

    public void run() {
        // Profile and view are fixed at construction, so a posted task registers those, not later
        // ones.
        app.register(profile, view);
    }
}
