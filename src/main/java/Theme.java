/**
 * The images and sizes the widgets of the toolkit are drawn with, from the application's
 * resources (blank placeholders in this build).
 */
public class Theme {
    private Bitmap[] buttonIcons;

    public Theme() {
    }

    /** The icons of the first and the second button of a container's title. */
    public Bitmap[] getButtonIcons() {
        // Loaded on the first call and cached; every later call returns the same array.
        if (buttonIcons == null) {
            buttonIcons = new Bitmap[] {Bitmap.load("/img/button1.png"), Bitmap.load("/img/button2.png")};
        }
        return buttonIcons;
    }

    /** The direction of the theme's language: this build's texts are English, left to right. */
    public boolean isRightToLeft() {
        // Always false, so every component ThemedLookAndFeel binds is laid out left to right.
        return false;
    }
}
