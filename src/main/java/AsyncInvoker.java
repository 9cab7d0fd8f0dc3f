class AsyncInvoker
    implements Runnable {
  private final Activity owner;
  private final Element first, second;
  AsyncInvoker(Activity owner, Element event1,
                      Element event2) {
    this.owner=owner;
    this.first=event1;
    this.second=event2;
  }
  /**
   * Hands both elements to the first element's controller, so that work can run on its own thread.
   */
  public void run() {
    first.getController().process(first,second,null);
  }
}
