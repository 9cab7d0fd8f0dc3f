/**
 * A simple animation
 */
public final class Animation extends Bitmap implements TimedTask, Layouter {
	Sprite[] frames;
	/**
	 * Authored dimensions that every scale factor divides by; offset, set only by scaled,
	 * overrides the reported width and height.
	 */
	private Rect size;
	private Rect offset;
	/**
	 * Holds -1 until the first tick, then the time of the last position change.
	 */
	private long lastTime = -1;
	/**
	 * Cycle length in ms; create stores its frameDelay argument here, while the frameDelay field
	 * stays 100 unless setFrameDelay changes it.
	 */
	private int duration;
	private int frameDelay = 100;
	private boolean stopped;
	private int elapsed;
	private boolean looping = true;
	
	private Animation() {
		super(null);
	}
	
	/**
	 * Paints the current frames into a blank bitmap of the display size and returns that bitmap's
	 * bounds.
	 */
	public int[] computeBounds() {
		Bitmap temp = Bitmap.create(getWidth(), getHeight());
		layout(temp.getCanvas(), new Box(0, 0, getWidth(), getHeight()));
		return temp.computeBounds();
	}

	public int[] getBounds() {
		return computeBounds();
	}
	
	public static Animation create(int frameDelay, Sprite[] frames, Rect preferredDimensions) {
		if (frameDelay <= 0)
			throw new IllegalArgumentException("Illegal duration " + frameDelay);
		Animation ret = new Animation();
		ret.duration = frameDelay;
		ret.frames = frames;
		ret.size = preferredDimensions;
		return ret;
	}

	/**
	 * Positions outside 0 to duration are ignored; a valid one also restarts the delay timer.
	 */
	public void setPosition(int millisecond) {
		if (stopped)
			return;
		if (millisecond < 0 || millisecond > duration)
			return;
		elapsed = millisecond;
		lastTime = System.currentTimeMillis();	
	}

	public boolean isAnimated() {
		return true;
	}

	/**
	 * The first call only starts the clock at 0. Later calls add the real time passed once
	 * frameDelay ms have gone by: with duration 1000, position 950 and 120 ms passed, 1070 wraps
	 * to 0 when looping, or else false is returned and the position stays 950. True is returned
	 * whenever a position was set.
	 */
	public boolean tick() {
		if (!stopped) {
			if (lastTime < 0) {
				lastTime = System.currentTimeMillis();
				setPosition(0);
				return true;
			}
			long now = System.currentTimeMillis();
			if (now - lastTime >= frameDelay) {
				int elapsed = (int) (this.elapsed + (now - lastTime));
				lastTime = now;
				if (elapsed > this.duration)
					if (this.looping)
						elapsed = 0;
					else
						return false;
				setPosition(elapsed);
				return true;
			}
		}
		return false;
	}

	public boolean animate() {
		return tick();
	}

	public void draw(Canvas c2) {
		layout(c2, null);
	}

	/**
	 * A null box draws at authored size; a 200-wide box over a 100-wide size scales x by 2.0.
	 */
	public void layout(Canvas canvas, Box box) {
		float scaleX = 1, scaleY = 1;
		if (box != null) {
			scaleX = (float)box.getSize().getWidth() / this.size.getWidth();
			scaleY = (float)box.getSize().getHeight() / this.size.getHeight();
		}
		paintFrames(canvas, scaleX, scaleY);
	}
	
	/**
	 * A sprite is drawn only while elapsed is not below its non-negative getAnchorX value and not
	 * above its non-negative getAnchorY value; -1 leaves that side open.
	 */
	private void paintFrames(Canvas canvas, float scaleX, float scaleY) {
		for (int i = 0; i < frames.length; i++) {
			int anchorX = frames[i].getAnchorX();
			if (anchorX > -1 && anchorX > elapsed)
				continue;
			if (frames[i].getAnchorY() > -1 && frames[i].getAnchorY() < elapsed)
				continue;
			frames[i].advanceMotions(elapsed);
			frames[i].draw(canvas, scaleX, scaleY);
		}
	}
	
	public void setFrameDelay(int delay) {
		this.frameDelay = delay;
	}

	protected void visit(Canvas canvas, Object fgColor, int x, int y) {
		canvas.translate(x, y);
		if (offset != null)
			paintFrames(canvas, (float)offset.getWidth() / size.getWidth(), (float)offset.getHeight() / size.getHeight());
		else 
			draw(canvas);
		canvas.translate(-x, -y);
	}

	public int getWidth() {
		return offset != null ? offset.getWidth() : size.getWidth();
	}
	
	public int getHeight() {
		return offset != null ? offset.getHeight() : size.getHeight();
	}
	
	/**
	 * The copy shares this animation's frames array and displays at dx by dy.
	 */
	public Bitmap scaled(int dx, int dy) {
		Animation ret = new Animation();
		ret.frameDelay = this.frameDelay;
		ret.frames = this.frames;
		ret.lastTime = this.lastTime;
		ret.duration = this.duration;
		ret.size = size;
		ret.elapsed = this.elapsed;
		ret.offset = new Rect(dx, dy);
		return ret;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}
	
}
