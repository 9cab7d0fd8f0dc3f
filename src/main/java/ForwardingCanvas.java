/**
 * Paints rectangles by passing each drawRect call unchanged to the surface given at construction,
 * and always reports itself ready.
 */
class ForwardingCanvas implements RectPainter {
	private final DrawSurface canvas;
	private final DrawSurface sourceCanvas;
	private final DrawContext context;

	ForwardingCanvas(DrawContext context, DrawSurface source) {
		this.context = context;
		this.sourceCanvas = source;
		// canvas is the same object as sourceCanvas, so every drawing goes to the source surface.
		this.canvas = sourceCanvas;
	}

	public void drawRect(int x, int y, int width,
						 int height) throws Exception {
		canvas.drawRect(x, y, width, height);
	}

	public boolean isReady() {
		return true;
	}
}
