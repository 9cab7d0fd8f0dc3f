/**
 * Key panel that clears its held state when an arrow key comes
 * more than 400 ms after the last activation.
 */
class ThrottledKeyView extends KeyPanel {

	private final BrowserContainer host;
	long lastKeyTime;

	ThrottledKeyView(BrowserContainer host, Bitmap bg) {
		super(bg);
		this.host = host;
		this.lastKeyTime = 0;
	}

	public void onKeyPress(int keyCode) {
		switch (Device.getInstance().mapKey(keyCode)) {
			case 5:
			case 6:
			case 2:
			case 1:
				// An arrow key within 400 ms of activation keeps the held state.
				if (System.currentTimeMillis() - this.lastKeyTime > 400) {
					this.setHeld(false);
				}
				break;
		}
		super.onKeyPress(keyCode);
	}

	protected void onActivate() {
		this.lastKeyTime = System.currentTimeMillis();
		this.setHeld(true);
		super.onActivate();
	}
}
