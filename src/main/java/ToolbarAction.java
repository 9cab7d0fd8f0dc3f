/**
 * Listener of the center button of a ToolbarPanel.
 */
class ToolbarAction implements Listener2 {

    private final ToolbarPanel panel;
    private final OptionForm form;
    private final MainApp app;
    private final Screen parent;

    ToolbarAction(ToolbarPanel panel, OptionForm form, MainApp app, Screen parent) {
        this.panel = panel;
        this.form = form;
        this.app = app;
        this.parent = parent;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: ToolbarAction.onEvent");
    }
}
