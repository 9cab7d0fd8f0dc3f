/**
 * A label that, on each move, looks up a StatusEvent by its stored name among the owner's
 * components and adds it to the owner before the normal move handling.
 */
class NamedComponentHandler extends LabelComponent {
  String componentName;
  Activity owner;

  NamedComponentHandler(String string, Activity owner, String value) {
    super(string);
    componentName = value;
    this.owner = owner;
  }

  public void onMove(int x, int y) {
    // apply the named component before handling the move
    applyToNamedComponent();
    super.onMove(x, y);
  }

  void applyToNamedComponent() {
    StatusEvent cc = (StatusEvent) (owner.getComponents().get(componentName));
    if (cc != null) {
      owner.addComponent(cc);
    }
  }
}
