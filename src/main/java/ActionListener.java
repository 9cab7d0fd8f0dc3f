/**
 * Receives the action of a list dialog.
 */
public interface ActionListener {
    /**
     * Called with the event that triggered the dialog's action.
     */
    void onAction(Event event);
}
