/**
 * Runnable that, when run, passes both stored nodes to the first node's controller through
 * process, with null as the third argument.
 */
class AsyncInvoker
    implements Runnable {
  private final Activity owner;
  private final XmlNode first, second;
  AsyncInvoker(Activity owner, XmlNode event1,
                      XmlNode event2) {
    this.owner=owner;
    this.first=event1;
    this.second=event2;
  }
  public void run() {
    first.getController().process(first,second,null);
  }
}
