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

    /** Pressing the center button lets the user pick one of its choices. */
    public void onEvent(Event event) {
        ((ChoiceList) panel.getCenterPanel()).showChoices();
    }
}
