/**
 * The "?" button of a form row; pressing it shows the row's help.
 */
public class InfoButton extends StatusEvent {
    private final InfoDialog action;

    public InfoButton(MainApp app, Bitmap icon, String text, ToolItem item, InfoDialog action) {
        this.action = action;
        throw new RuntimeException("GAP: InfoButton.<init>");
    }
}
