/**
 * Listener and handler a screen reports to.
 */
public interface ScreenListener extends Listener2 {
}
