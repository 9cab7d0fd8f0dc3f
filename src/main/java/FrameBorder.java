/**
 * The frame drawn around a status window.
 */
class FrameBorder extends Border {
    private final StatusPanel owner;

    FrameBorder(StatusPanel owner, Object tag) {
        this.owner = owner;
    }

    public void paint(Canvas g, StatusEvent c) {
        throw new RuntimeException("GAP: FrameBorder.paint");
    }
}
