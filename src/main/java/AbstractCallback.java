/**
 * Declares a start and stop pair that every concrete subclass must implement.
 */
public abstract class AbstractCallback {
    public abstract void start();
    
    public abstract void stop();
}
