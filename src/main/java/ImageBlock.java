/**
 * An image of a help page, aligned in its row (0 center, 1 left, 2 right).
 */
class ImageBlock extends LabelComponent {

    private final DoxParser owner;
    private final String altText;

    ImageBlock(DoxParser owner, Bitmap image, int align, String altText) {
        super(image);
        this.owner = owner;
        this.altText = altText;
        // Alignment is 0 center, 1 left, 2 right, as in the class comment. altText is only stored
        // for getAltText.
        setAlignment(align);
    }

    public String getAltText() {
        return altText;
    }
}
