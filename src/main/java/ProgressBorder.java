/**
 * The footer border of a status window that draws the progress bar: a frame across the footer,
 * filled in the window's fill color for the percent done; nothing before a percent is set.
 */
class ProgressBorder extends Border {
    private final StatusPanel owner;

    ProgressBorder(StatusPanel owner, Object tag) {
        this.owner = owner;
    }

    public void paint(Canvas g, StatusEvent c) {
        int percent = StatusPanel.getPercentOf(owner);
        // A negative percent means unset: nothing is drawn, not even the frame.
        if (percent < 0) {
            return;
        }
        // One less than the size so the outline of drawRect stays inside the component.
        int w = c.getWidth() - 1;
        int h = c.getHeight() - 1;
        g.setColor(StatusPanel.getFillColorOf(owner));
        // The fill is clamped at 100 percent; 50 percent of a 101-wide footer fills 50 pixels.
        g.fillRect(c.getX(), c.getY(), w * Math.min(percent, 100) / 100, h);
        g.setColor(c.getStyle().getFgColor());
        g.drawRect(c.getX(), c.getY(), w, h);
    }
}
