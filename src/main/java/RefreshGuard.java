/**
 * Refreshes the terminal panel once 300 ms have passed since creation.
 */
public class RefreshGuard implements TimedTask {
  final long delay=300;
  final long startTime=System.currentTimeMillis();
  final boolean force;
  final Painter panel;

  public RefreshGuard(Painter panel, boolean force) {
    this.force=force;
    this.panel=panel;
  }

  /**
   * Returns true while less than 300 ms have passed, which keeps the task registered. The first
   * tick at or after 300 ms deregisters it, applies the pending update, repaints the terminal
   * panel and returns false.
   */
  public boolean tick() {
    boolean checkDelay=(System.currentTimeMillis()-startTime)<delay;
    if (!checkDelay) {
      Painter.getView(panel).getScreen().deregisterAnimation(this);
      Painter.applyPendingUpdate(panel);
      
      // Enforce Notification
      Painter.getView(panel).getTerminalPanel().setDirty(true);
      Painter.getView(panel).getTerminalPanel().repaint();
    }
  
    return checkDelay;
  }

  public void draw(Canvas graphics) {
  } 
}
