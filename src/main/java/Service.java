import java.util.Vector;

/**
 * A running background service; all running ones are stopped when the application shuts down.
 */
public abstract class Service {
    private static final Vector running = new Vector();

    protected Service() {
        synchronized (running) {
            // Every instance registers itself on construction, so subclasses need no extra step.
            running.addElement(this);
        }
    }

    /** Stops this service. */
    public abstract void stop();

    public static void stopAll() {
        Service[] all;
        synchronized (running) {
            all = new Service[running.size()];
            running.copyInto(all);
            // The list is copied and emptied under the lock; services created during a stop stay
            // registered for the next stopAll.
            running.removeAllElements();
        }
        for (int i = 0; i < all.length; i++) {
            try {
                all[i].stop();
            } catch (Throwable t) {
                // a failing service must not keep the others running
            }
        }
    }
}
