/**
 * Base of the background tasks that AppInstance runs on its worker thread. It keeps the owning
 * application, the stop request and the finished flag, and reports status text to the progress
 * panel of the task runner.
 */
public abstract class Task implements UserPrompt {

    private final MainApp app;

    /** Set once a stop was requested; subclasses read and set it. */
    protected boolean stopRequested = false;

    private boolean finished = false;

    public Task(MainApp app) {
        this.app = app;
    }

    public MainApp getApp() {
        return app;
    }

    /**
     * Subclasses extend this to abort their work; the base only records the request.
     */
    public void requestStop() {
        stopRequested = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Shows the text in the message area of the task runner's progress panel.
     */
    public void showMessage(String message) {
        // With no progress panel, the message is dropped.
        StatusPanel progress = AppInstance.getInstance().getProgress();
        if (progress != null) {
            progress.setMessage(message);
        }
    }

    /**
     * Same as showMessage.
     */
    public void setStatus(String status) {
        showMessage(status);
    }

    public void setStatusMessage(String status) {
        showMessage(status);
    }

    public void showStatus(String status) {
        showMessage(status);
    }

    /**
     * Throws when a stop was requested, so a task aborts between two steps.
     */
    public void checkCancelled() throws ConnectionException {
        if (stopRequested) {
            // Both checks throw with the same message, 206.
            throw new ConnectionException(Messages.getInstance().getString(206), false);
        }
    }

    /**
     * Throws when the task runner no longer runs this task (it was given up), so the task ends
     * between two steps.
     */
    public void checkState() throws ConnectionException {
        AppInstance runner = AppInstance.getInstance();
        // Only tasks that are also a UiCommand are checked; for other tasks this never throws.
        if (this instanceof UiCommand && AppInstance.getRunningTask(runner) != this) {
            throw new ConnectionException(Messages.getInstance().getString(206), false);
        }
    }

    /**
     * The cancel check under the name CacheBrowserNode calls after its remote step
     * (SettingsTask calls the same pair as checkCancelled and checkState).
     */
    protected void initialize() throws ConnectionException {
        checkCancelled();
    }

    /**
     * The state check under the name CacheBrowserNode calls after its remote step.
     */
    protected void prepare() throws ConnectionException {
        checkState();
    }

    /**
     * Puts the progress panel of the task runner in its indeterminate state.
     */
    public void showBusy() {
        // Like showMessage, this does nothing when the runner has no progress panel.
        StatusPanel progress = AppInstance.getInstance().getProgress();
        if (progress != null) {
            progress.setPercentNow(-1);
        }
    }

    /**
     * True once a stop was requested: a failing step is then not retried.
     */
    public boolean isConfirmed() {
        return stopRequested;
    }

    /**
     * Enables or disables the commands of the task runner's progress panel.
     */
    public void setEnabledState(boolean enabled) {
        StatusPanel progress = AppInstance.getInstance().getProgress();
        if (progress != null) {
            progress.setEnabled(enabled);
        }
    }
}
