/**
 * Wraps a BrowserWindow so that showing it can be run as a Runnable.
 */
class TaskRunnable implements Runnable {

	private final BrowserWindow task;

	TaskRunnable(BrowserWindow task) {
		this.task = task;
	}

	public void run() {
		this.task.showWindow();
	}
}
