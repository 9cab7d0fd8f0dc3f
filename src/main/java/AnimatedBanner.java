/**
 * Slides a box of text lines from the right screen edge to its horizontal centre, one step per
 * tick. The first tick starts an eased scroller and fixes the vertical centre. Later ticks copy
 * the scroller's value into currentX, and when it finishes the banner removes itself from its host
 * as both layouter and task.
 */
public class AnimatedBanner implements TimedTask, Layouter {
  private String[] lines;
  int baseX;
  int baseY;
  int currentX;
  int currentY;
  private Scroller scroller;
  private Screen listenerHost;
  private static final ObjectList cache = new ObjectList(5 + 5);

  public boolean tick() {
    if (this.scroller == null) {
      int x1 = Device.getInstance().getWidth();
      int x2 = x1 - this.baseX;
      // On a 240-wide screen with baseX 100, the target is (240 - 100) / 2 = 70, so the box moves
      // from x 240 to 70.
      if (x2 != 0) x2 /= 2;
      this.scroller = Scroller.createEased(x1, x2, 300);
      this.scroller.start();
      this.currentX = x1;
      this.currentY = Device.getInstance().getHeight() - this.baseY;
      if (this.currentY != 0) this.currentY /= 2;
      return true;
    }
    boolean va = this.scroller.isFinished();
    if (va) {
      this.listenerHost.removeLayouter((Layouter) this);
      this.listenerHost.removeTask(this);
    }
    this.currentX = this.scroller.getCurrentValue();
    return !va;
  }

  public void draw(Canvas canvas) {
    canvas.setColor(0x7CC7F0);
    canvas.fillRect(this.currentX, this.currentY, this.baseX, this.baseY);
    canvas.setColor(0x555555);
    int h = Font.getDefault().getHeight();
    for (int i = 0; i < this.lines.length; i++)
      canvas.drawString(this.lines[i], this.currentX, this.currentY + i * h);
  }

  public void layout(Canvas canvas, Box box) {
    this.draw(canvas);
  }
}
