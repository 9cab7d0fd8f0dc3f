/**
 * The theme of the file lists: check box images and the row height.
 */
public class FileTheme extends Theme {
    private Bitmap[] checkImages;

    public FileTheme() {
    }

    /** The check box images: index 0 unchecked, index 1 checked. */
    public Bitmap[] getCheckImages() {
        // Both images are loaded on first use and then kept.
        if (checkImages == null) {
            checkImages = new Bitmap[] {Bitmap.load("/img/checkoff.png"), Bitmap.load("/img/checkon.png")};
        }
        return checkImages;
    }

    /** The least height of a list row: room for the check box images. */
    public int getItemHeight() {
        Bitmap[] images = getCheckImages();
        // The taller image sets the height, so either state fits in a row.
        return Math.max(images[0].getHeight(), images[1].getHeight());
    }
}
