/**
 * An image referenced from a page, handed to the link handler to draw.
 */
public class ImageData {

    /**
     * Package code sets these fields directly, and both start null.
     */
    String url;
    Bitmap image;
}
