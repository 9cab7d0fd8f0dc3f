/**
 * A dialog drawn over the current screen: a title area, a body and soft buttons.
 */
public class PopupDialog extends Screen {

    private Widget result;

    public PopupDialog() {
        super();
    }

    public PopupDialog(String title) {
        super(title);
    }

    /**
     * Whether dialogs draw a title area above their content. The dialogs of this toolkit show
     * their title in the title area of the screen they are, and their body is the content pane.
     */
    public static boolean hasTitleArea() {
        return true;
    }

    /** The body of the dialog: its content pane. */
    public Panel getBody() {
        return getContentPane();
    }

    public EventData getDialogStyle() {
        return getContentPane().getStyle();
    }

    public StatusEvent getTitleComponent() {
        return getTitleArea();
    }

    /**
     * The dialog's commands sit on the soft key bar, not on buttons of their own.
     */
    public int getSoftButtonCount() {
        return 0;
    }

    public StatusEvent getSoftButton(int index) {
        // There are no soft buttons, so every index is out of range.
        throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * A command of the dialog closes it (the screen under it comes back) and then reaches the
     * dialog's listeners.
     */
    public void dispatchItem(Widget item) {
        // A null item is ignored and leaves the result as it was.
        if (item == null) {
            return;
        }
        // Recorded before dispatch so listeners and getResult see the closing command.
        result = item;
        if (Device.getInstance().isMenuShowing()) {
            // An open menu is closed before the command goes on.
            Device.getInstance().closeMenu();
        }
        super.dispatchItem(item);
    }

    /**
     * Shows the dialog with the given margins (top, bottom, left, right) around its body. The
     * dialog does not block the UI thread: the result is the command that closed it last, null
     * while it is open.
     *
     * @return the command that closed the dialog.
     */
    public Widget show(int top, int bottom, int left, int right, boolean modal) {
        getContentPane().getStyle().setMargin(top, bottom, left, right);
        setModal(modal);
        // Cleared so a command from an earlier showing is not returned.
        result = null;
        show();
        // show() does not block, so this is null unless a command closed the dialog during show().
        return result;
    }

    public Widget getResult() {
        return result;
    }
}
