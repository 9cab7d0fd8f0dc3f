/**
 * Label showing "X" that, while highlighted, also draws an 'X' in a fixed color at its padded
 * top-left corner when both coordinates are positive. setHighlighted toggles this, and the label
 * never takes focus.
 */
class MarkerButton extends LabelComponent {
	boolean highlighted = false;
	
	void setHighlighted(boolean h) {
		// Repaint only when the state actually changes
		boolean changed = highlighted != h;
		highlighted = h;
		if (changed) {
			repaint();
		}
	}
	
	public MarkerButton() {
		super("X");
		getStyle().setPadding(2, 0);
		getStyle().setMargin(2, 0);
		setFocusable(false);
	}
	
	public void applyStyle(Canvas g) {
		if (!highlighted) {
			return;
		}
		g.setColor(16730184);
		g.setFont(Font.getDefault());
		int x = getX() + getStyle().getPadding(1);
		int y = getY() + getStyle().getPadding(0);
		if (x > 0 && y > 0) {
			g.drawChar('X', x, y);
		}
	}
}
