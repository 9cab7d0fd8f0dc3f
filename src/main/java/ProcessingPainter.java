/**
 * Layouter that ignores the box and draws "Processing ..." in black with the default font at
 * position (10, 10).
 */
class ProcessingPainter implements Layouter {

	private final LaunchTask owner;
	
	ProcessingPainter(LaunchTask owner) {
		this.owner=owner;
	}
	
	public void layout(Canvas canvas, Box box) {
		canvas.setColor(0x000000);
		canvas.setFont(Font.getDefaultFont());
		canvas.drawString("Processing ...", 10, 10);
	}

}
