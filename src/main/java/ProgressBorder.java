/**
 * The footer border of a status window that draws the progress bar.
 */
class ProgressBorder extends Border {
    private final StatusPanel owner;

    ProgressBorder(StatusPanel owner, Object tag) {
        this.owner = owner;
    }

    public void paint(Canvas g, StatusEvent c) {
        throw new RuntimeException("GAP: ProgressBorder.paint");
    }
}
