/**
 * Background painter of the trial notice: draws the icon centred in the box.
 */
class CenteredDrawer implements Layouter {
    private final SetupTask owner;
    private final Bitmap image;

    CenteredDrawer(SetupTask owner, Bitmap image) {
        this.owner = owner;
        this.image = image;
    }

    public void layout(Canvas canvas, Box box) {
        Rect size = box.getSize();
        // Each side gets half the free space, rounded down; an image larger than the box gets a
        // negative offset and overhangs both edges.
        canvas.drawImage(image, box.getX() + (size.getWidth() - image.getWidth()) / 2,
                box.getY() + (size.getHeight() - image.getHeight()) / 2);
    }
}
