/**
 * Panel showing the given strings as a scrollable, wrap-around FileListView, one HostKey per
 * string, centred in the panel. It paints its own solid background, pads itself by half the
 * default font height and sets its status label on the list. When the list fires an action from
 * that label, it passes a fresh event with the label as its source to the listener set through
 * setListener, if any.
 */
public class ListDialog extends Panel
  implements StatusListener, ActionListener
{
  private FileListView list;
  private ActionListener listener;
  private ToolItem label;
  static Class classCache;
  /**
   * classCache is filled on first use, so the logger is named after ListDialog.
   */
  private static final Logger logger = Logger.getLogger(classCache == null ? (classCache = ListDialog.class) : classCache);
  private ButtonSet background;
  
  public ListDialog(MainApp parentFrame, String[] items)
  {
    setLayout(new Gap());
    setScrollable(false);
    background = parentFrame.getAltButtonSet();
    // A 100x100 bitmap filled with one colour becomes the image of the parent's alt button set,
    // which then serves as this panel's background.
    Bitmap border = Bitmap.create(100, 100);
    Canvas canvas = border.getCanvas();
    canvas.setColor(16645629);
    canvas.fillRect(0, 0, border.getWidth(), border.getHeight());
    background.setImage(border);
    Bitmap fileIcon = null;
    // Without device icon support, fileIcon stays null and the list is built with no icon.
    if (Device.getInstance().hasIcons()) {
      fileIcon = parentFrame.getFileImage();
    }
    getSelectedStyle().setTransparency(0);
    getUnselectedStyle().setTransparency(0);
    list = new FileListView(fileIcon);
    list.setSelectionMode(1);
    list.setSmoothScrolling(true);
    list.setWrapAround(true);
    list.getUnselectedStyle().setPadding(5, 5, 5, 5);
    list.getSelectedStyle().setPadding(5, 5, 5, 5);
    list.getUnselectedStyle().setMargin(10, 10, 10, 10);
    list.getSelectedStyle().setMargin(10, 10, 10, 10);
    label = new ToolItem("");
    label.setFocusable(true);
    for (int i = 0; i < items.length; i++) {
      list.addItem(new HostKey(items[i]));
    }
    addComponent("Center", list);
    // With a default font 20 pixels high, the padding is 10 on every side, selected or not.
    int borderWidth = Font.getDefault().getHeight() / 2;
    getUnselectedStyle().setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    getSelectedStyle().setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    getDecoration().setBackground(background);
    list.setStatusItem(label);
    list.setActionListener(this);
  }
  
  public void setListener(ActionListener listener)
  {
    this.listener = listener;
  }
  
  public FileListView getContentList()
  {
    return list;
  }
  
  public int getSelectedIndex()
  {
    return list.getSelectedIndex();
  }
  
  public String getSelectedValue()
  {
    // A negative index, meaning no selection, yields null.
    int index = list.getSelectedIndex();
    if ((index < 0) || (index > list.size())) {
      return null;
    }
    return list.getModel().getItemAt(index).toString();
  }
  
  public ToolItem getLabel()
  {
    return label;
  }
  
  public void onActive(StatusEvent component) {}
  
  public void onInactive(StatusEvent component) {}
  
  public void onAction(Event event)
  {
    // Events from other sources, or with no listener set, are ignored.
    if ((event.getSource() == label) && (listener != null)) {
      listener.onAction(new Event(label));
    }
  }
  
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
   * same message.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException x)
    {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
