/**
 * Hook around long file copies (keeps the device awake while held).
 */
public interface AppHandler {
    /**
     * Pair each call with one unlock, also when the copy fails.
     */
    void lock();

    void unlock();
}
