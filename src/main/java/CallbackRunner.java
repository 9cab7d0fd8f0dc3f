/**
 * Runs on demand to call refreshView on the Activity given at construction.
 */
class CallbackRunner implements Runnable {
  private final Activity owner;

  CallbackRunner(Activity owner2) {
    owner = owner2;
  }

  public void run() {
    owner.refreshView();
  }
}
