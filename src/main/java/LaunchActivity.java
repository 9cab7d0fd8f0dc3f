/**
 * The activity of the launch page, loading its page through the launch task's provider.
 */
class LaunchActivity extends Activity {

    private final LaunchTask task;

    LaunchActivity(LaunchTask task, ResourceStreamProvider provider) {
        // Activity loads the page through this provider.
        super(provider);
        this.task = task;
    }
}
