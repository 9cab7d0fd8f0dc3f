/**
 * A border made of images (corners, edges and centre) for buttons and rows.
 */
public class ButtonSet extends Border {

    public ButtonSet() {
    }

    public void setImage(Bitmap image) {
        throw new RuntimeException("GAP: ButtonSet.setImage");
    }

    public void setBackground(Bitmap image) {
        throw new RuntimeException("GAP: ButtonSet.setBackground");
    }
}
