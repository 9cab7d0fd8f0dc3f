/**
 * Enables the sync profile form's check boxes for the chosen transfer mode.
 */
public class TransferModeListener implements CommandListener {
    private final SyncProfileForm form;
    private final Controller controller;

    public TransferModeListener(SyncProfileForm form, Controller controller) {
        this.form = form;
        this.controller = controller;
    }

    /** Selection change of the mode choice: old and new position. */
    public void onCommand(int oldIndex, int newIndex) {
        // Only the new position sets the mode; the old one is not used.
        SyncProfileForm.setMode(form, newIndex);
    }
}
