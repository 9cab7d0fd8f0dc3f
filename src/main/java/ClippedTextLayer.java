/**
 * The check box of a toggle row with its caption, clipped to the row width. Fire (or a tap) on an
 * enabled box flips it and tells the row's listener, with the box as the event's source.
 */
public class ClippedTextLayer extends ProtocolOptions {
    private final SslField row;
    private final String caption;
    private final OptionForm form;
    private boolean held = false;

    public ClippedTextLayer(SslField row, String caption, OptionForm form) {
        this.row = row;
        this.caption = caption;
        this.form = form;
        setFocusable(true);
    }

    public String getCaption() {
        return caption;
    }

    /** Flips the box; a disabled box (a check box that the form turned off) stays as it is. */
    public void toggle() {
        // Cleared even when disabled, so the pressed look goes away.
        held = false;
        if (!isEnabled()) {
            repaint();
            return;
        }
        setChecked(!isChecked());
        // a change is input: the form checks itself again after the next pause
        OptionForm.setLastEventTime(form, System.currentTimeMillis());
        if (getListener() != null) {
            getListener().onEvent(new Event(this));
        }
    }

    public void keyPressed(int keyCode) {
        if (Device.getInstance().getGameAction(keyCode) == 8) {
            held = true;
            repaint();
        }
    }

    public void keyReleased(int keyCode) {
        if (held && Device.getInstance().getGameAction(keyCode) == 8) {
            toggle();
        }
    }

    public void pointerPressed(int x, int y) {
        held = true;
    }

    public void pointerReleased(int x, int y) {
        if (held && contains(x, y)) {
            toggle();
        } else {
            held = false;
        }
    }

    /**
     * The box (a tick when checked), then the caption; painting is clipped to the bounds, so what
     * passes the row's width is cut off.
     */
    public void paint(Graphics g) {
        EventData style = getStyle();
        Font font = style.getFont();
        // Example: a font 14 high gives a 12 pixel box. The tick runs from (x+2, y+6) to (x+6,
        // y+10) to (x+10, y+2).
        int side = font.getHeight() - 2;
        int x = getX() + style.getPadding(isRTL(), 1);
        int top = getY() + style.getPadding(0);
        int height = getHeight() - style.getPadding(0) - style.getPadding(2);
        int y = top + (height - side) / 2;
        // a disabled box is drawn grey
        g.setColor(isEnabled() ? style.getFgColor() : 0x909090);
        g.drawRect(x, y, side, side);
        if (isChecked()) {
            g.drawLine(x + 2, y + side / 2, x + side / 2, y + side - 2);
            g.drawLine(x + side / 2, y + side - 2, x + side - 2, y + 2);
        }
        g.setFont(font);
        // The caption starts 4 pixels after the box; createView counts the same width as font
        // height + 2.
        g.drawString(caption, x + side + 4, top + (height - font.getHeight()) / 2);
    }

    protected Rect createView() {
        EventData style = getStyle();
        Font font = style.getFont();
        int width = font.getHeight() + 2 + font.stringWidth(caption);
        // Before the row is laid out, its width is 0 and the full caption width is used.
        if (row.getWidth() > 0) {
            width = Math.min(width, row.getWidth());
        }
        // Padding is added after the clamp, so the total can pass the row width by the padding.
        return new Rect(width + style.getPadding(1) + style.getPadding(3),
                font.getHeight() + style.getPadding(0) + style.getPadding(2));
    }
}
