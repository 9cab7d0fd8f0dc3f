/*
 * Runs UiCommand tasks one at a time, each on its own thread, and holds later ones in a queue
 * guarded by lock. enqueue starts a task at once when none is current; startTask builds a status
 * panel whose buttons depend on the task, shows it and starts a thread on run. After a failure, or
 * when the task reports a title, run shows a message and blocks on abortButtons until the refresh
 * button notifies it. It then cleans up, closes the task view and starts the next queued task or
 * posts an idle event. state is a mode number shared by the mode getters.
 */
import java.util.Vector;

public class AppInstance
    implements Runnable, Listener2 {
  private static final Logger log = Logger.getLogger(AppInstance.class);
  private static final AppInstance instance = new AppInstance();
  /**
   * Task whose thread is running, or null when idle; it is set and cleared only under lock.
   */
  private UiCommand current = null;
  private Vector queue = new Vector();
  private final Object lock = new Object();
  private StatusPanel progress;
  private ToolItem wantDialog = new ToolItem(Messages.getInstance().getString(
      27), ( (MainApp) SettingsStore.app).getExitImage());
  private ToolItem refreshDialog = new ToolItem(Messages.getInstance().getString(
      30), ( (MainApp) SettingsStore.app).getRotate270Image());
  private ToolItem stopDialog = new ToolItem(Messages.getInstance().getString(21));
  private ToolItem cancelDialog = new ToolItem(Messages.getInstance().getString(23));
  /**
   * Sole button shown while a finished or failed task waits to be acknowledged; the array is also
   * the monitor that run waits on and onEvent notifies.
   */
  private Widget[] abortButtons = {
      this.refreshDialog};
  /**
   * 0 means idle; 3 and 4 are tested as import and export, and any nonzero value counts as active
   * or restricted.
   */
  private int state = 0;

  public static AppInstance getInstance() {
    return instance;
  }

  private AppInstance() {
    this.refreshDialog.setFlat(true);
    this.refreshDialog.setSelected(true);
    this.wantDialog.setFlat(false);
    this.wantDialog.setSelected(false);
  }

  public boolean isActive() {
    return this.state != 0;
  }

  public boolean isExportMode() {
    return this.state == 4;
  }

  public int getState() {
    return this.state;
  }

  public void setState(final int b) {
    this.state = b;
  }

  public int getMode() {
    return this.state;
  }

  public void setMode(final int mode) {
    this.state = mode;
  }

  public boolean isImportMode() {
    return this.state == 3;
  }

  /**
   * True in any mode other than idle; the file actions are limited then.
   */
  public boolean isRestricted() {
    return this.state != 0;
  }

  /**
   * Same as enqueue: the task always joins the queue.
   */
  public void execute(final UiCommand bgtask) {
    this.enqueue(bgtask);
  }

  public void open(final UiCommand bgtask) {
    this.enqueue(bgtask);
  }

  public void runTask(final UiCommand bgtask) {
    this.enqueue(bgtask);
  }

  /**
   * Does nothing unless the queue is empty and no task is running, so an accepted task starts at
   * once and one submitted while busy is discarded.
   */
  public void submit(final UiCommand bgtask) {
    synchronized (this.lock) {
      if ( (this.queue.size() > 0) || (this.current != null)) {
        return;
      }
      this.enqueue(bgtask);
    }
  }

  /**
   * Puts the task ahead of all queued ones; run uses it to send a log right after a failure.
   */
  private void pushFront(final UiCommand bgtask) {
    synchronized (this.lock) {
      this.queue.insertElementAt(bgtask, 0);
      if (this.current == null) {
        this.startTask(this.pollNext());
      }
    }
  }

  /**
   * Appends the task and, when idle, starts the head of the queue.
   */
  public void enqueue(final UiCommand bgtask) {
    synchronized (this.lock) {
      this.queue.addElement(bgtask);
      if (this.current == null) {
        this.startTask(this.pollNext());
      }
    }
  }

  private UiCommand pollNext() {
    synchronized (this.lock) {
      if (this.queue.size() == 0) {
        return null;
      }
      final UiCommand bgtask = (UiCommand) this.queue.elementAt(0);
      this.queue.removeElementAt(0);
      return bgtask;
    }
  }

  /**
   * A null task is ignored; if another task is still current, the given task only causes an error
   * log and is neither started nor requeued.
   */
  private void startTask(final UiCommand g) {
    if (g == null) {
      return;
    }
    synchronized (this.lock) {
      if (this.current != null) {
        if (AppInstance.log.isErrorEnabled()) {
          AppInstance.log.error("old task still active! " + this.current.getClass().getName());
        }
      }
      else {
        this.current = g;
        this.progress = new StatusPanel( (MainApp) SettingsStore.app);
        this.progress.setModal(false);
        final ObjectList objectList = new ObjectList(4);
        if (g.canCancel()) {
          objectList.add(this.wantDialog);
        }
        if (g.canRetry() &&
            SettingsStore.getBoolean("_57")) {
          objectList.add(this.stopDialog);
        }
        if (g.getDisplay().canAbort()) {
          objectList.add(this.cancelDialog);
        }
        if (objectList.getSize() == 0) {
          this.progress.setItems(new Widget[0], this);
        }
        else {
          final Widget[] array = new Widget[objectList.getSize()];
          objectList.toArray(array);
          this.progress.setItems(array, this);
        }
        this.progress.clearMessage();
        this.progress.setFillColor(0x18EE8);
        this.progress.setPercentNow(-1);
        this.progress.setHeader("");
        SettingsStore.app.showTask(g, this.progress);
        new Thread(this, "Task: " + g.getClass().getName()).start();
      }
    }
  }

  public StatusPanel getProgress() {
    return this.progress;
  }

  public void run() {
    final UiCommand g = this.current;
    try {
      try {
        if (g.isBusy()) {
          g.getDisplay().beginBusy();
        }
        g.execute();
        g.setFinished(true);
      }
      catch (final Throwable t) {
        t.printStackTrace();
        g.setFinished(true);
        if (AppInstance.log.isErrorEnabled()) {
          AppInstance.log.errorCause("Task failed. ", t);
        }
        g.setEnabled(false);
        // Only the task still current owns the panel; for it the error text is shown with the
        // refresh button and this thread blocks until that button is pressed.
        if (g == this.current) {
          if (!SettingsStore.app.isTaskShown()) {
            SettingsStore.app.showTask(g, this.progress);
          }
          this.progress.setItems(this.abortButtons, this);
          this.progress.setMessage(t.toString());
          synchronized (this.abortButtons) {
            try {
              this.abortButtons.wait();
            }
            catch (final Exception ex) {}
          }
          // With debug logging on, when a task other than a LogSender failed without being
          // stopped, log sending is possible and setting _56 is 1, a LogSender is put at the head
          // of the queue; the return still runs finally, which starts it next.
          if (AppInstance.log.isDebugEnabled()) {
            if (!(g instanceof LogSender)) {
              if ( (!g.isStopped()) &&
                  SettingsStore.app.canSendLog() &&
                  ( ( (Integer) SettingsStore.getValue(
                      "_56")).
                   intValue() == 1)) {
                this.pushFront(new LogSender( (MainApp) SettingsStore.app));
                return;
              }
            }
          }
        }
      }
    }
    finally {
      final boolean b = g == this.current;
      try {
        g.cleanup();
      }
      catch (final Throwable t2) {
        if (AppInstance.log.isErrorEnabled()) {
          AppInstance.log.errorCause("problem in final method: ", t2);
        }
      }
      if (g.isBusy()) {
        g.getDisplay().endBusy();
      }
      if (b) {
        final String helpText = g.getHelpText();
        if (helpText != null) {
          g.getDisplay().showMessage(null, helpText,
                             g.isEnabled());
        }
      }
      // A still-enabled task with a title shows the title and waits for the refresh button just
      // like the failure path.
      if (b && g.isEnabled()) {
        final String title = g.getTitle();
        if (title != null) {
          this.progress.setMessage(title);
          this.progress.setItems(this.abortButtons,
                                 this);
          if (!SettingsStore.app.isTaskShown()) {
            SettingsStore.app.showTask(g, this.progress);
          }
          synchronized (this.abortButtons) {
            try {
              this.abortButtons.wait();
            }
            catch (final Exception ex2) {}
          }
        }
      }
      // After the task view closes, the task's fallback window is shown, or for a Session its
      // session is ended instead.
      if (b) {
        SettingsStore.app.closeTask();
        final BrowserWindow fallbackHandler = g.getFallbackHandler();
        if (fallbackHandler != null) {
          if (fallbackHandler instanceof Session) {
            ( (Session) fallbackHandler).endSession();
          }
          else {
            fallbackHandler.showWindow();
          }
        }
      }
      // Under lock the task is stopped and marked finished, current is cleared and the next queued
      // task starts on a new thread; with an empty queue notifyIdle posts an EventDispatcher
      // through runLater.
      synchronized (this.lock) {
        g.requestStop();
        g.setFinished(true);
        if (b) {
          this.current = null;
        }
        if (b) {
          final UiCommand next = this.pollNext();
          if (next != null) {
            this.startTask(next);
          }
          else {
            this.notifyIdle();
          }
        }
      }
    }
  }

  static Object lockOf(final AppInstance app) {
    return app.lock;
  }

  static UiCommand currentTaskOf(final AppInstance app) {
    return app.current;
  }

  static UiCommand getRunningTask(final AppInstance app) {
    return app.current;
  }

  static Logger getLogger() {
    return log;
  }

  private void notifyIdle() {
    Device.getInstance().runLater(new EventDispatcher(this));
  }

  public void onEvent(final Event ev) {
    final Widget source = ev.getHtmlSource();
    if (source != null) {
      // First press starts a ProgressListener thread for the current task; a later press asks it
      // to stop and, once it reports finished, shows the fallback window, ends its session, or
      // closes the task view if there is none.
      if (source == this.wantDialog) {
        synchronized (this.lock) {
          if (this.current == null) {
            return;
          }
          if (this.current.getCallback() == null) {
            this.current.setCallback(new ProgressListener(this.current));
            new Thread(this.current.getCallback()).start();
          }
          else {
            ProgressListener.requestStopOf(this.current.getCallback());
            if (this.current.getCallback().finished) {
              final BrowserWindow handler = this.current.getFallbackHandler();
              if (handler != null) {
                if (handler instanceof Session) {
                  ( (Session) handler).endSession();
                }
                else {
                  handler.showWindow();
                }
              }
              else {
                SettingsStore.app.closeTask();
              }
            }
          }
        }
      }
      else if (source == this.refreshDialog) {
        // Wakes the worker waiting in run after an error or title message; notify wakes a single
        // waiting thread.
        synchronized (this.abortButtons) {
          this.abortButtons.notify();
        }
      }
      else if (source == this.stopDialog) {
        SettingsStore.app.hide();
      }
      else if (source == this.cancelDialog) {
        // Asks the current task's display to abort; when idle nothing happens.
        synchronized (this.lock) {
          if (this.current != null) {
            this.current.getDisplay().abort();
          }
        }
      }
    }
  }
}
