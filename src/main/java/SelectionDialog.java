/**
 * The popup that lists the actions for the selected file(s) of a browser tab.
 */
public class SelectionDialog extends BrowserWindow {

    private String title;

    private ToolItem[] actions;

    private Bitmap icon;

    private Listener2 commandListener = null;

    public SelectionDialog(MainApp app, String title, ToolItem[] actions, Bitmap icon) {
        super(app);
        this.title = title;
        this.actions = actions;
        this.icon = icon;
    }

    /**
     * The listener that receives the chosen action.
     */
    public void setCommandListener(Listener2 listener) {
        this.commandListener = listener;
    }

    public void show() {
        throw new RuntimeException("GAP: SelectionDialog.show");
    }
}
