/**
 * The owner of a form dialog: gives the window that shows the form (its rows' help pages return
 * there, and its change timer runs there).
 */
public interface DialogCallback {
    /**
     * The window the form's help pages return to and where its change timer runs.
     */
    BrowserWindow getWindow();
}
