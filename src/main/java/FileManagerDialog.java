/**
 * The file filter window of a browser tab: lists the saved filters to apply, make, edit or remove.
 */
public class FileManagerDialog extends BrowserWindow {

    private MainScreen screen;

    private ToolItem okButton;

    private ToolItem cancelButton;

    private ToolItem filterButton;

    public FileManagerDialog(MainApp app, MainScreen screen) {
        super(app);
        this.screen = screen;
        throw new RuntimeException("GAP: FileManagerDialog.<init>");
    }

    static ToolItem getOkButton(FileManagerDialog dialog) {
        return dialog.okButton;
    }

    static ToolItem getCancelButton(FileManagerDialog dialog) {
        return dialog.cancelButton;
    }

    static ToolItem getFilterButton(FileManagerDialog dialog) {
        return dialog.filterButton;
    }
}
