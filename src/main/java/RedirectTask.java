/**
 * Waits for the specified time interval and then loads or refreshes the page.
 */
class RedirectTask implements Runnable {

	int delaySeconds;
	String url;
	Activity page;
	boolean cancelled;

	/**
	 * Create a new instance.
	 * 
	 * @param page the page to load or refresh
	 * @param delaySeconds wait this many seconds
	 * @param url call this url
	 */
	public RedirectTask(Activity page, int delaySeconds, String url) {

		this.delaySeconds = delaySeconds;
		this.url = url;
		this.page = page;
	}

	/**
	 * Waits for the delay interval to pass and then loads the page.
	 */
	public void run() {

		try {

			// An int multiply that overflows for delays above about 24 days.
			Thread.sleep(delaySeconds * 1000);

		} catch (InterruptedException ix) {

			// On interrupt the redirect still happens unless the task was cancelled.
			System.out.println("Warning: Redirect/Refresh thread sleep interrupted, page may refresh sooner than expected.");
		}

		//	ignore if cancelled
		if (cancelled) {
			return;
		}

		//	refresh the page
		boolean redirect = url != null;

		url = page.resolveUrl(url);

		//	check redirect state
		if (redirect) {

			page.setStatus(5);
		}

		page.loadUrl(url);
	}

	/**
	 * Cancel the running task.
	 */
	public void cancel() {

		cancelled = true;
	}

}
