/**
 * Prepares and shows a status panel when run: it turns tooltips off, shows the title as the
 * message, and, if an icon was given, paints a copy with alpha 64 centred behind the content in
 * both styles. It then adds one selected, flat item with a message string and the OK image, and
 * installs a listener built from this task, which reads the flags through getFlags.
 */
class SetupTask implements Runnable {

	private final StatusPanel window;

	private final String title;

	private final Bitmap icon;

	private final boolean[] flags;

	private final MainApp application;

	SetupTask(MainApp application, StatusPanel window, String title, Bitmap icon,
			boolean[] flags) {
		this.application = application;
		this.window = window;
		this.title = title;
		this.icon = icon;
		this.flags = flags;
	}

	public void run() {
		boolean tooltip = false;
		window.setTooltipEnabled(tooltip);
		window.setMessage(title);
		if (this.icon != null) {
			try {
				// Any failure here only leaves the icon out.
				Bitmap image = this.icon.withAlpha((byte) 64);
				CenteredDrawer centered = new CenteredDrawer(this, image);
				window.getContent().getStyle().setBackgroundPainter(centered);
				window.getContent().getSelectedStyle().setBackgroundPainter(centered);
			} catch (Throwable t) {
			}
		}
		ToolItem done = new ToolItem(Messages.getInstance().getString(30), this.application
				.getOkImage());
		done.setSelected(true);
		done.setFlat(true);
		window.addItem(done);
		window.setListener(new SignalListener(this));
		window.show();
	}
	
	static boolean[] getFlags(SetupTask x) {
		return x.flags;
	}
	
}
