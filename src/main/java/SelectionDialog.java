/**
 * The popup that lists the actions for the selected file(s) of a browser tab.
 */
public class SelectionDialog extends BrowserWindow implements Listener2 {

    private String title;

    private ToolItem[] actions;

    private Bitmap icon;

    private Listener2 commandListener = null;

    private ToolItem cancelItem = null;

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

    /**
     * Shows the actions, and a cancel item, as a choice screen titled with the selection.
     */
    public void show() {
        // A new cancel item is made on each show, and onEvent compares against the latest one.
        this.cancelItem = new ToolItem(Messages.get(27), getController().getExitImage());
        this.cancelItem.setFlat(true);
        // Actions keep their order with cancel appended last, so three actions give four items.
        ToolItem[] items = new ToolItem[this.actions.length + 1];
        System.arraycopy(this.actions, 0, items, 0, this.actions.length);
        items[this.actions.length] = this.cancelItem;
        BrowserWindow popup = newChildWindow(this.title, items);
        popup.setListener(this);
        popup.showWindow();
    }

    /**
     * Goes back to the tabs, then hands the chosen action on as a command.
     */
    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (!(source instanceof ToolItem)) {
            return;
        }
        // The tabs come back for every item, cancel included, so the listener runs with the tabs
        // showing.
        MainScreen.getInstance(getController()).showWindow();
        // Without a listener, a chosen action only returns to the tabs.
        if (source != this.cancelItem && this.commandListener != null) {
            this.commandListener.onEvent(new Event(source));
        }
    }
}
