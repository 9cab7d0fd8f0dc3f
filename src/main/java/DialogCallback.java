/**
 * Told when a form dialog is closed.
 */
public interface DialogCallback {
}
