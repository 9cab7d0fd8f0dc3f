/**
 * The frame drawn around a status window: a line along its edges in the window's text color.
 */
class FrameBorder extends Border {
    private final StatusPanel owner;

    FrameBorder(StatusPanel owner, Object tag) {
        this.owner = owner;
    }

    public void paint(Canvas g, StatusEvent c) {
        g.setColor(c.getStyle().getFgColor());
        // One is taken off each size, as lcdui drawRect covers w+1 by h+1 pixels.
        g.drawRect(c.getX(), c.getY(), c.getWidth() - 1, c.getHeight() - 1);
    }
}
