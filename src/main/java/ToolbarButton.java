/**
 * Button of a ToolbarPanel: an image and a text; pressing it fires its item to the listener. It
 * is the choice control of an option form row (OptionForm reads it as a ChoiceList).
 */
public class ToolbarButton extends ChoiceList {

    private final MainApp app;
    private final Bitmap image;
    private final String text;
    private final ToolItem item;
    private final Listener2 listener;
    private final EventData style;

    public ToolbarButton(MainApp app, Bitmap image, String text, ToolItem item, Listener2 listener, EventData style) {
        // The superclass gets the same style, text, item and listener; the copies kept here back
        // the getters.
        super(app, style, text, item, listener);
        this.app = app;
        this.image = image;
        this.text = text;
        this.item = item;
        this.listener = listener;
        this.style = style;
    }

    public ToolbarButton(MainApp app, Bitmap image, String text, ToolItem item, Listener2 listener) {
        // Without a style argument the style is null.
        this(app, image, text, item, listener, null);
    }

    protected Bitmap getIcon() {
        return image;
    }

    public ToolItem getItem() {
        return item;
    }

    public String getText() {
        return text;
    }
}
