/**
 * The images and sizes the widgets of the toolkit are drawn with.
 */
public class Theme {

    public Theme() {
        throw new RuntimeException("GAP: Theme.<init>");
    }

    public Bitmap[] getButtonIcons() {
        throw new RuntimeException("GAP: Theme.getButtonIcons");
    }

    public boolean isRightToLeft() {
        throw new RuntimeException("GAP: Theme.isRightToLeft");
    }
}
