/**
 * Waits 200 ms, ignoring interruption, then hands the panel to Device's executor.
 */
class DelayedTask implements Runnable {
	private final PageViewPanel task;
	
	DelayedTask(PageViewPanel task) {
		this.task = task;
	}
	
	public void run() {
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
		Device.getInstance().execute((Runnable) task);
	}
}
