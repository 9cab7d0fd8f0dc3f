/**
 * Shows the help text of a form row over the given screen.
 */
public class InfoDialog implements Listener2 {
    private final MainApp app;
    private final String helpText;
    private final Bitmap image;
    private final Screen parent;

    public InfoDialog(MainApp app, String helpText, Bitmap image, Screen parent) {
        this.app = app;
        this.helpText = helpText;
        this.image = image;
        this.parent = parent;
    }

    /**
     * A new view is built on every event, and the event is not used.
     */
    public void onEvent(Event event) {
        new PageViewPanel(app, parent, helpText, image).show();
    }
}
