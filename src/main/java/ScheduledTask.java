import java.util.TimerTask;

/**
 * Timer task that runs a store's update (AddressBookFile.run) off the caller's thread.
 */
public class ScheduledTask extends TimerTask {
    private final AddressBookFile store;

    public ScheduledTask(AddressBookFile store) {
        this.store = store;
    }

    public void run() {
        store.run();
    }
}
