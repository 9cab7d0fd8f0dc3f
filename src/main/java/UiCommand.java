/**
 * Base for long-running UI tasks on Task. Subclasses supply execute, cleanup and the handlers that
 * terminate disconnects and reconnects. postEventData runs handleEvent directly on the event
 * thread, and from any other thread queues it and blocks until it is handled. askChoice and
 * askInput push a prompt screen, wait on a result array until notified, then restore the earlier
 * screen and, if this is still the running task, its progress view. An unset answer stays "<err>".
 * Once a stop is requested, progress and detail updates are ignored. terminate requests a stop and
 * tears down handlers only once.
 */
public abstract class UiCommand extends Task {

	   private static final Logger log = Logger.getLogger(UiCommand.class);

	  private MainApp owner;

	private boolean stopped = false;

	private boolean enabled = true;

	private ProgressListener callback = null;

	private boolean busy = false;

	public ProgressListener getCallback() {
		return callback;
	}

	public void setCallback(ProgressListener callback) {
		this.callback = callback;
	}

	public UiCommand(MainApp owner) {
		super(owner);
		
		this.owner = owner;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public abstract void execute() throws ConnectionException;

	public abstract void cleanup();

	public abstract AbstractFileSystem[] getHandlers();

	public void handleEvent(int operation, Object target, Object p) {
		// inactive by default
	}

	/**
	 * Delivers the event on the event thread, queueing it and waiting for it when called from
	 * any other thread.
	 */
	public final void postEvent(int operation) {
		postEventData(operation, null, null);
	}

	public final void postEventData(int operation, Object t, Object p) {
		if (Device.getInstance().isEventThread() == false) {
			QueuedEvent event = new QueuedEvent(this, operation, t, p);
			Device.getInstance().enqueue(event);
			// the task goes on once the event thread has handled the event (execute reads its
			// results)
			Device.getInstance().waitUntil(event);
		} else {
			handleEvent(operation, t, p);
		}
	}

	public void requestStop() {
		if (stopRequested) {
			return;
		}
		String message = Messages.getInstance().getString(206);
		showMessage(message);

		if (log.isDebugEnabled()) {
			log.debug(message);
		}

		stopRequested = true;
		super.requestStop();
	}

	public boolean isStopped() {
		return stopRequested;
	}

	public BrowserWindow getFallbackHandler() {
		return null;
	}

	public boolean canRetry() {
		return true;
	}

	public boolean canCancel() {
		return true;
	}

	public String getTitle() {
		return null;
	}

	public void terminate() {
		requestStop();
		if (stopped) {
			return;
		}
		String message = Messages.getInstance().getString(212);
		showMessage(message);

		if (log.isDebugEnabled()) {
			log.debug(message);
		}
		stopped = true;
		AbstractFileSystem[] handlers = getHandlers();
		if(handlers!=null) {
			for (int i = 0; i < handlers.length; i++) {
				if (handlers[i] != null) {
					handlers[i].disconnect();
					handlers[i].reconnect();
				}
			}
		}
	}

	public String askChoice(String titleText, String questionText, String[] items, int preferredIndex) {
		owner.showAlert(null, "Input required.",true);
		StatusPanel input = new StatusPanel(getDisplay());
		input.setCancelable(false);
		final String[] result = new String[] {"<err>"};

		input.setHeader(titleText);
		input.setMessage(questionText);

		for (int i = 0; i < items.length; i++) {
			if (i == preferredIndex) {

				ToolItem item = new ToolItem(items[i], getDisplay().getRotate270Image());
				item.setFlat(true);
				input.addItem(item);

			} else {
				input.addItem(new ToolItem(items[i]));
			}
		}
		

		input.setListener(new ChoiceCallback(this, result));
		Screen back = owner.getCurrentScreen();

		synchronized (result) {
			owner.pushScreen(input);
			try {
				result.wait();
			} catch (Exception ignore) {
			}
		}

		owner.refresh();
		closePrompt(back);
		return result[0];
	}

	public String askInput(String titleText, String questionText, boolean secret, String preferredOption) {
		final String[] result = new String[] {"<err>"};
		InputScreen input = new InputScreen(getDisplay(), titleText, questionText, secret);
		input.setCancelable(false);
		
		ToolItem cancel = new ToolItem(Messages.getInstance().getString(27), getDisplay()
				.getExitImage());
		cancel.setFlat(true);
		
		ToolItem ok = new ToolItem(Messages.getInstance().getString(30), getDisplay()
				.getOkImage());
		
		if (preferredOption != null) {
			input.setText(preferredOption);
		}

		input.addItem(ok);
		input.addItem(cancel);

		input.setListener(new InputCallback(this, result,cancel,input));

		// the progress screen gives way, so the input screen pushed next is seen (as in askChoice)
		owner.refresh();
		Screen back = owner.getCurrentScreen();
		synchronized (result) {
			owner.pushScreen(input);
			try {
				result.wait();
			} catch (Exception ignore) {
			}
		}

		owner.refresh();
		closePrompt(back);
		return result[0];
	}

	/**
	 * An answered prompt gives the screen back: the one shown before it stays the screen to
	 * return to, and the progress of this running task is shown again.
	 */
	private void closePrompt(Screen back) {
		owner.pushScreen(back);
		if (AppInstance.getRunningTask(AppInstance.getInstance()) == this) {
			owner.showTask(this, AppInstance.getInstance().getProgress());
		}
	}

	public void setProgress(int l) {
		if (stopRequested) {
			return;
		}

		StatusPanel bar = AppInstance.getInstance().getProgress();
		bar.setPercentNow(l);
	}

	public void showDetail(String path) {
		if (stopRequested) {
			return;
		}
		StatusPanel bar = AppInstance.getInstance().getProgress();
		bar.setMessage(path == null ? "" : path);
	}

	public boolean isEnabled() {
		return enabled;

	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	public MainApp getDisplay() {
		return owner;
	}
	
	public String getHelpText(){
		return null;
	}
}
