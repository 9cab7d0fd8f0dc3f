/**
 * The "?" button of a form row; pressing it shows the row's help.
 */
public class InfoButton extends ChoiceList {
    private final InfoDialog action;
    private final Bitmap icon;

    public InfoButton(MainApp app, Bitmap icon, String text, ToolItem item, InfoDialog action) {
        // The same dialog is also passed to the list as its listener.
        super(app, null, text, item, action);
        this.action = action;
        this.icon = icon;
    }

    /**
     * Returns the icon given at construction. It may be null.
     */
    protected Bitmap getIcon() {
        return icon;
    }
}
