/**
 * Manages tooltips for a keypanel.
 */
class TooltipManager implements Layouter {

	private LabelComponent tooltip;
	private boolean visible;
	private final Repaintable canvas;

	/**
	 * Create a new instance.
	 *
	 */
	public TooltipManager(Repaintable canvas) {

		this.canvas = canvas;

		//create tooltip component
		tooltip = new LabelComponent();
		visible = true;
		tooltip = new LabelComponent();
		tooltip.setName("VKBtooltip");
	}

	/**
	 * Add a new tooltip to the canvas, replacing previous entry.
	 *
	 * @param pv the key that provides the text
	 */
	public void showTooltip(KeyPanel pv) {

		// Text equality skips the repaint; a key with the same label at another spot leaves the
		// tooltip where it was.
		if (visible && tooltip.getText().equals(pv.getLabel())) {

			//tooltip for the last painted key already visible; no need
			//to repaint again.

			return;
		}

		visible = true;

		//	damage old area (including border)
		canvas.repaintRegion(tooltip.getX() - 2, tooltip.getY() - 2, tooltip.getWidth() + 4, tooltip.getHeight() + 4);

		tooltip.setText(pv.getLabel());
		tooltip.setWidth(tooltip.getPreferredWidth());


		//	adjust position to center and above the key
		tooltip.setX(pv.getX() + (pv.getWidth() - tooltip.getWidth()) / 2);

		// Places the tooltip a third of its height above the key, e.g. height 12 gives 16 px above
		// the key's top.
		tooltip.setY(pv.getY() - (tooltip.getPreferredHeight() * 4) / 3);


		//	damage new area (including border)
		canvas.repaintRegion(tooltip.getX() - 2, tooltip.getY() - 2, tooltip.getPreferredWidth() + 4, tooltip.getPreferredHeight() + 4);
	}

	/**
	 * Paints the tooltip if it is visible.
	 */
	public void layout(Canvas g, Box bounds) {

		if (visible) {

			tooltip.paint(g);
		}
	}

	/**
	 * Undraw a tooltip.
	 */
	private void hideTooltip() {

		visible = false;

		canvas.repaint();
	}

	/**
	 * Hides the tooltip of the given manager.
	 */
	static void hideFor(TooltipManager manager) {

		// Static accessor so other classes can hide the tooltip through the private method.
		manager.hideTooltip();
	}
}
