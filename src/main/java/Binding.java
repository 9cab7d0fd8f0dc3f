/**
 * Abstract timed task that holds a pair of status components and leaves ticking and drawing to
 * subclasses. setComponents stores both, refreshing any that is a Panel, and clearComponents drops
 * both references. resolveDefault and resolve call each other, so subclasses override one to
 * choose the resulting binding.
 */
public abstract class Binding
  implements TimedTask
{
  private StatusEvent firstComponent;
  private StatusEvent secondComponent;
  
  public final void setComponents(StatusEvent firstComponent, StatusEvent secondComponent)
  {
    this.firstComponent = firstComponent;
    this.secondComponent = secondComponent;
    // The instanceof test already rejects null, so only non-null Panel components are refreshed.
    if ((firstComponent != null) && ((firstComponent instanceof Panel))) {
      ((Panel)firstComponent).refresh();
    }
    if ((secondComponent != null) && ((secondComponent instanceof Panel))) {
      ((Panel)secondComponent).refresh();
    }
  }
  
  public void onAttached() {}
  
  public final StatusEvent getSecondComponent()
  {
    return secondComponent;
  }
  
  public final StatusEvent getFirstComponent()
  {
    return firstComponent;
  }
  
  public abstract boolean tick();
  
  public abstract void draw(Canvas canvas);
  
  public void clearComponents()
  {
    firstComponent = null;
    secondComponent = null;
  }
  
  // Subclasses override at least one of resolveDefault/resolve; each delegates to the other.
  public Binding resolveDefault()
  {
    return resolve(false);
  }
  
  public Binding resolve(boolean onWidthed)
  {
    return resolveDefault();
  }
}
