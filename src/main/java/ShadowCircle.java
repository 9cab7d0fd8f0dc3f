/**
 * A label that, when shadow is enabled, paints a filled circle centred in its bounds, with a
 * diameter of half its height.
 */
class ShadowCircle extends LabelComponent {
	private final boolean shadowEnabled;
	private final PageViewPanel owner;

	ShadowCircle(PageViewPanel owner, String label, boolean shadow) {
		super(label);
		this.owner = owner;
		this.shadowEnabled = shadow;
	}

	public void applyStyle(Canvas cs) {
		if (shadowEnabled) {
			// Moves into component coordinates, then back again, so later painting on the same
			// Canvas is not offset.
			cs.translate(getX(), getY());

			cs.setColor(102120);

			int radius = getHeight() / 2;
			cs.fillOval(getWidth() / 2 - radius / 2, getHeight() / 2 - radius / 2,
					radius, radius);

			cs.translate(-getX(), -getY());
		}
	}
}
