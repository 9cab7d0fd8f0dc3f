/**
 * The separator of a help page: a thin horizontal line across the middle of the label, drawn
 * shorter where it ends a list.
 */
class HaloPainter extends LabelComponent {

    private final DoxParser owner;
    private final boolean listEnd;

    HaloPainter(DoxParser owner, String label, boolean listEnd) {
        super(label);
        this.owner = owner;
        this.listEnd = listEnd;
    }

    public void applyStyle(Canvas cs) {
        // The canvas is moved to the label and back at the end, so its origin is unchanged for
        // later drawing.
        cs.translate(getX(), getY());
        cs.setColor(0xDDDDDD);
        int y = getHeight() / 2;
        // At a list end the line is inset a quarter at each side: width 80 draws from 20 to 60.
        int inset = listEnd ? getWidth() / 4 : 0;
        cs.drawLine(inset, y, getWidth() - inset, y);
        cs.translate(-getX(), -getY());
    }
}
