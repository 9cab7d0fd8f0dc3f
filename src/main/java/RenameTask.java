/*
 * Finishes one settings-transfer mode, chosen by the AppInstance state captured at construction.
 * Mode 2 imports the target through the display's importer, and 4 exports settings to a file the
 * user names inside the target directory. Mode 3 imports settings text from the target file, and 1
 * loads the target's bytes into the display. After success a mode returns AppInstance to idle,
 * tells the user, moves the owner from the tab registry to the main screen, closes the store and
 * sets done.
 */
import java.io.IOException;

public class RenameTask extends UiCommand {
  private static final Logger log = Logger.getLogger(RenameTask.class);
  private FileEntry target;
  private AbstractFileSystem store;
  /**
   * Set only when a branch completes, so getFallbackHandler offers the main menu only after
   * success.
   */
  private boolean done = false;
  /**
   * Read once at construction, so later state changes do not change which branch execute takes.
   */
  private final int mode = AppInstance.getInstance().getState();
  private final BrowserContainer owner;

  public RenameTask(final MainApp app, final BrowserContainer v, final FileEntry stylefile) {
    super(app);
    this.owner = v;
    this.target = stylefile;
    this.store = this.target.getFactory();
    this.setBusy(true);
  }

  public void execute() throws ConnectionException {
    // One status message is used for export and another for every other mode.
    this.setStatus(this.mode == 4 ? Messages.getInstance().getString(215) : Messages.getInstance().getString(216));
    switch (this.mode) {
      case 2:
        final String message = this.getDisplay().getImporter().importFile(this.target, this);
        AppInstance.getInstance().setState(0);
        this.askChoice("", message, new String[] {
            Messages.getInstance().getString(30)}, 0);
        TabRegistry.removeTab(this.owner);
        final MainScreen screen1 = MainScreen.getInstance(this.getDisplay());
        if (screen1 != null) {
          screen1.addItem(this.owner);
        }
        this.disconnect();
        this.done = true;
        break;
      case 4:
        // The suggested name is the display's name plus .txt; null or blank input ends the export
        // with a ConnectionException.
        final String fileName = this.askInput("", "Please enter the file name that will hold" +
                                       " the exported settings", false,
                                       this.getDisplay().
                                       getName() + ".txt");
        if ( (fileName != null) && (fileName.trim().length() != 0)) {
          // Any answer other than the string-30 option cancels by throwing, which AppInstance's
          // run shows as a failure.
          if (!super.askChoice(Messages.getInstance().getString(78),
                               "Please confirm export of settings file into " +
                               "directory: " + this.target.toString(),
                               new String[] {
                               Messages.getInstance().getString(30),
                               Messages.getInstance().getString(27)
          }, -1).equals(Messages.getInstance().getString(30))) {
            throw new ConnectionException(Messages.getInstance().getString(230));
          }
          else {
            // The target becomes the named file resolved inside the directory, and its type is set
            // before the existence check.
            this.target = this.store.resolvePath(this.target, fileName);
            this.target.setType(1);
            if (this.store.checkExists(this.target, this)) {
              final String val = this.askChoice("",
                  this.target.toString() +
                  " exists. Overwrite?",
                  new String[] {
                  Messages.getInstance().getString(30),
                  Messages.getInstance().getString(27)
              }, 1);
              // Declining returns quietly: nothing is written, the state stays at export and done
              // stays false.
              if (!val.equals(Messages.getInstance().getString(30))) {
                return;
              }
            }
            final SettingsCodec exporter = new SettingsCodec();
            final byte[] bytes = exporter.exportSettings(this).getBytes();
            // The store is opened with the byte count up front, then written and cleaned up in
            // that order.
            store.open(this.target, true, false, this,
                       bytes.length, true);
            store.writeBytes(bytes, bytes.length, this);
            store.cleanup(this);
            AppInstance.getInstance().setState(0);
            this.askChoice("", "Exported settings to: " + this.target.toString(),
                           new String[] {
                           Messages.getInstance().getString(30)
            }, 0);
            TabRegistry.removeTab(this.owner);
            final MainScreen screen2 = MainScreen.getInstance(this.getDisplay());
            if (screen2 != null) {
              screen2.addItem(this.owner);
            }
            this.disconnect();
            this.done = true;
          }
        }
        else {
          throw new ConnectionException(Messages.get(230));
        }
        break;
      case 3:
        // readFile gets 400 * 1024 = 409600 here, against 20 * 1024 = 20480 for mode 1; the bytes
        // are then decoded with the platform default charset.
        final byte[] data =
            ByteUtil.readFile(this.target.getFactory(), this.target.toString(), 400 * 1024L,
                       this);
        final SettingsCodec importer = new SettingsCodec();
        importer.importSettings(new String(data), this);
        AppInstance.getInstance().setState(0);
        TabRegistry.removeTab(this.owner);
        final MainScreen screen3 = MainScreen.getInstance(this.getDisplay());
        if (screen3 != null) {
          screen3.addItem(this.owner);
        }
        // Unlike the other modes, the store is closed before the confirmation is shown.
        this.disconnect();
        this.askChoice("", "Settings imported.",
                       new String[] {
                       Messages.getInstance().getString(30)}, 0);
        this.done = true;
        break;
      case 1:
        final byte[] array =
            ByteUtil.readFile(this.target.getFactory(), this.target.toString(), 20 * 1024L,
                       this);
        // A load failure is rethrown as a ConnectionException that keeps the IOException as its
        // cause.
        try {
          this.getDisplay().loadBytes(array);
        }
        catch (final IOException e) {
          throw new ConnectionException(Messages.getInstance()
                                        .getString(192),
                                        " " +
                                        Messages.getInstance()
                                        .getString(220)
                                        , e);
        }
        AppInstance.getInstance().setState(0);
        this.askChoice("", Messages.get(232), new String[] {
            Messages.getInstance().getString(30)}, 0);
        TabRegistry.removeTab(this.owner);
        final MainScreen screen4 = MainScreen.getInstance(this.getDisplay());
        if (screen4 != null) {
          screen4.addItem(this.owner);
        }
        this.disconnect();
        this.done = true;
        break;
      // Any other mode, 0 included, does nothing and leaves done false.
      default:
        break;
    }
  }

  public BrowserWindow getFallbackHandler() {
    if (this.done) {
      return new MainMenu(this.getDisplay());
    }
    return null;
  }

  /**
   * A failed close is logged and followed by a reconnect attempt whose own failure is ignored, so
   * nothing is thrown from here.
   */
  private void disconnect() {
    try {
      if (this.store != null) {
        super.setStatus("Disconnecting..");
        this.store.close();
      }
    }
    catch (final Exception e) {
      if (RenameTask.log.isErrorEnabled()) {
        RenameTask.log.errorCause("problem disconnecting. ", e); //$NON-NLS-1$
      }
      try {
        this.store.reconnect();
      }
      catch (final Exception e2) {}
    }
  }

  public void cleanup() {
  }

  public AbstractFileSystem[] getHandlers() {
    return new AbstractFileSystem[] {
        this.store};
  }
}
