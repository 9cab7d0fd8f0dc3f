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
        throw new RuntimeException("GAP: CenteredDrawer.layout");
    }
}
