/**
 * Main window that shows the current container and forwards commands and pointer events to it.
 */
public final class MainScreen extends BrowserWindow implements Listener2 {

  private static final Logger log8 = Logger.getLogger(MainScreen.class);

  // currently set Command Listener
  private Listener2 listener = null;

  /**
   * Holds the containers; setCurrent adds to it and addItem switches its current one, which
   * onEvent, activateCurrent and the pointer handlers then target.
   */
  private final ContainerRegistry contentPanel; // central management of components

  // singleton
  private static MainScreen instance = null;

  /**
   * Time of the last accepted command, used for the 100 ms debounce in onEvent.
   */
  private long lastCommandTime = 0;

  public static MainScreen getInstance(MainApp environment) {
    // Created lazily; if the constructor throws, the trace is printed, null is returned and the
    // next call tries again.
    if (instance == null) {
      try {
        instance = new MainScreen(environment);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return instance;
  }

  /** The same as getInstance. */
  public static MainScreen create(MainApp environment) {
    return getInstance(environment);
  }

  public MainApp getApp() {
    return getController();
  }

  public MainApp getWindow() {
    return getController();
  }

  public void showMessage(String header, String message, MainScreen mainView) {
    showConfirm(header, message, mainView);
  }

  /** The key handler of this window when it takes text input. */
  public InputMethod getInputMethod() {
    KeyCodes keys = getKeyHandler();
    return keys instanceof InputMethod ? (InputMethod) keys : null;
  }

  protected void onClose() {
    super.onClose();
    // The singleton is cleared only when the registry holds no containers, so a later getInstance
    // builds a fresh window; otherwise the same instance is reused.
    if (instance != null && instance.contentPanel.getCount() == 0) {
      instance = null;
    }
  }

  private MainScreen(MainApp environment) {
    super(environment);

    getScreen().getStyle().setColor(0xe2e2e2);

    // Must be assigned before the addItem call below, which reads contentPanel.
    contentPanel = new ContainerRegistry();

    this.setResizable(false);
    contentPanel.setResizable(false);
    
    // addItem only acts on ContainerListener instances, so this gap reaches the registry only if
    // it is one.
    addItem(new Gap());
    // add persistent panel
    super.addComponent((Object) "Center", contentPanel);

    // Routes this window's own commands through onEvent to the current container.
    setCommandListener(this);
  }

  public void onPointerPressed(int x, int y) {
    super.onPointerPressed(x, y);
    FileListView view = getScreenHandler();
    if (view != null) {
      // Forwarded to the file list only when its contains check returns false for the point; the
      // same holds for drags and releases.
      if (!view.contains(x, y)) {
        view.handlePress(x, y);
      }
    }
  }

  public void onPointerDragged(int x, int y) {
    super.onPointerDragged(x, y);
    FileListView view = getScreenHandler();
    if (view != null) {
      if (!view.contains(x, y)) {
        view.handleDrag(x, y);
      }
    }
  }

  public void onPointerReleased(int x, int y) {
    super.onPointerReleased(x, y);
    FileListView view = getScreenHandler();
    if (view != null) {
      if (!view.contains(x, y)) {
        view.handleRelease(x, y);
      }
    }
  }
  
  public void setCurrent(ContainerListener display) {
    contentPanel.add(display);
    // The file list's commands are sent to this window too, so they pass the same debounce and
    // routing in onEvent.
    if (display instanceof BrowserContainer) {
      ((BrowserContainer) display).getFileList().setCommandListener(this);
    }
  }

  public void addItem(Object component) {
    if (component instanceof ContainerListener) {
      contentPanel.setCurrent((ContainerListener) component);
    }
  }

  /**
   * @return the file list of the current browser container, or null
   */
  FileListView getScreenHandler() {
    BrowserContainer refresher = clearBinding();
    if (refresher == null)
      return null;
    return refresher.getFileList();
  }

  /**
   * @return the current container if it is a browser container, or null
   */
  public BrowserContainer clearBinding() {
    ContainerListener current = contentPanel.getCurrent();
    if (current instanceof BrowserContainer) {
      return (BrowserContainer) current;
    }
    return null;
  }

  public void setCommandListener(Listener2 listener) {
    // Removing the previous listener first keeps only one listener registered through this method
    // at a time.
    if (this.listener != null)
      // remove CommandListener already present
      super.removeListener(this.listener);
    this.listener = listener;
    super.addListener(listener);
  }

  public ContainerRegistry getContainer() {
    return contentPanel;
  }
  
  public void activateCurrent() {
    // Before the device has started, activation is deferred by scheduling a DeferredShow, and
    // nothing is activated now.
    if (!(Device.getInstance().isStarted())) {
      Device.getInstance().schedule(new DeferredShow(this));
      return;
    }
    if (contentPanel != null) {
      ContainerListener current = contentPanel.getCurrent();
      if (current != null) {
        current.activate(this);
      }
    }
  }

  public void onEvent(Event c) {
    if (log8.isDebugEnabled()) log8.debug("command: '" + c.getCommandId() + "'");

    // drop commands that follow the previous one within 100 ms
    if (System.currentTimeMillis() - lastCommandTime < 100) {
      if (log8.isDebugEnabled()) log8.debug("dropping command!");
      return;
    }
    lastCommandTime = System.currentTimeMillis();

    if (contentPanel != null) {
      ContainerListener current = contentPanel.getCurrent();
      if (current != null) {
        current.handleCommand(c);
      }
    }
  }
}
