import java.util.Date;

/**
 * Runs a sync profile on the task runner (from the Sync screen, or at the start for an autostart
 * profile). With a repeat interval it runs again after that many minutes until it is stopped.
 */
public class SyncTask extends UiCommand {
    private final SignOn profile;
    private String status = null;

    public SyncTask(MainApp app, SignOn profile) {
        super(app);
        this.profile = profile;
    }

    /**
     * Without an interval it syncs once; with one it syncs, waits, and repeats until cancelled.
     */
    public void execute() throws ConnectionException {
        for (;;) {
            status = Messages.get(0) + " " + profile.synchronize(this);
            int minutes = profile.getInterval();
            if (minutes <= 0) {
                return;
            }
            // 60000L keeps the product long: 30 minutes waits 1,800,000 ms.
            long next = System.currentTimeMillis() + minutes * 60000L;
            showMessage(status + "\n" + Messages.get(114) + new Date(next));
            // Waits in one-second steps, so checkCancelled runs at least once a second.
            while (System.currentTimeMillis() < next) {
                checkCancelled();
                synchronized (this) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        // checked again
                    }
                }
            }
        }
    }

    /** Starts the autostart profiles, after the program's start. */
    public static void startAll(MainApp app) {
        String[] names = SignOn.listNames();
        for (int i = 0; i < names.length; i++) {
            SignOn profile = SignOn.find(names[i]);
            // Only active profiles are queued; a name with no profile is skipped.
            if (profile != null && profile.isActive()) {
                AppInstance.getInstance().enqueue(new SyncTask(app, profile));
            }
        }
    }

    public String getTitle() {
        return status;
    }

    public void cleanup() {
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
