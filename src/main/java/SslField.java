/**
 * Option form row showing a clipped caption in its centre. When help text is given, it also places
 * an info button on the east holding a dialog built from that text and image. The row itself is
 * not selectable, and setActive ignores its argument.
 */
class SslField extends Field {
  ProtocolOptions centerPanel;
  InfoButton eastPanel;
  private final OptionForm owner;

  public SslField(final OptionForm owner, final MainApp app, final String caption2,
                  final String helpText, final Bitmap img, final Screen showAlways) {
    super(owner, new Gap());
    this.owner = owner;
    this.centerPanel = new ClippedTextLayer(this, caption2, owner);
    if (helpText != null) {
      this.eastPanel = new InfoButton(app, app.getBookmarksImage(), "?", new ToolItem("dummy"),
                               new InfoDialog(app, helpText, img, showAlways));
      this.place((Object) "East", (StatusEvent) this.eastPanel);
    }
    this.place((Object) "Center", (StatusEvent) this.centerPanel);
    this.setSelectable(false);
  }

  public StatusEvent getCenterPanel() {
    return this.centerPanel;
  }

  public StatusEvent getEastPanel() {
    return this.eastPanel;
  }
  public void setActive(final boolean b){}
}
