/**
 * A dialog drawn over the current screen: a title area, a body and soft buttons.
 */
public class PopupDialog extends Screen {

    public PopupDialog() {
        super();
    }

    public PopupDialog(String title) {
        super(title);
    }

    /**
     * Whether dialogs draw a title area above their content.
     */
    public static boolean hasTitleArea() {
        throw new RuntimeException("GAP: PopupDialog.hasTitleArea");
    }

    public Panel getBody() {
        throw new RuntimeException("GAP: PopupDialog.getBody");
    }

    public EventData getDialogStyle() {
        throw new RuntimeException("GAP: PopupDialog.getDialogStyle");
    }

    public StatusEvent getTitleComponent() {
        throw new RuntimeException("GAP: PopupDialog.getTitleComponent");
    }

    public int getSoftButtonCount() {
        throw new RuntimeException("GAP: PopupDialog.getSoftButtonCount");
    }

    public StatusEvent getSoftButton(int index) {
        throw new RuntimeException("GAP: PopupDialog.getSoftButton");
    }

    /**
     * Shows the dialog with the given margins (top, bottom, left, right), modal or not.
     *
     * @return the command that closed the dialog.
     */
    public Widget show(int top, int bottom, int left, int right, boolean modal) {
        throw new RuntimeException("GAP: PopupDialog.show");
    }
}
