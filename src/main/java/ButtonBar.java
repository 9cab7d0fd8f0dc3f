/**
 * The row of buttons at the bottom of a dialog.
 */
public class ButtonBar extends Panel {

    public ButtonBar() {
        // The buttons are children of this panel and are placed by a FlowLayout.
        super(new FlowLayout(1, 1));
    }
}
