/**
 * Listener of the help button of a ToolbarPanel: shows the help text.
 */
class HelpAction implements Listener2 {

    private final MainApp app;
    private final String helpText;
    private final Bitmap helpImage;
    private final Screen parent;

    HelpAction(MainApp app, String helpText, Bitmap helpImage, Screen parent) {
        this.app = app;
        this.helpText = helpText;
        this.helpImage = helpImage;
        this.parent = parent;
    }

    /**
     * Each press builds a new page view. The event itself is not used.
     */
    public void onEvent(Event event) {
        new PageViewPanel(app, parent, helpText, helpImage).show();
    }
}
