/**
 * Copies or moves the given entries to a target after the user confirms. execute asks for
 * confirmation, and again for a move, and refuses a target of "/" on a logged-in endpoint. It
 * marks the target tab ready, and the source tab too for a move. It then fetches each source's
 * attributes and copies it with FileCopier into copyQueue; for a move it also passes each source
 * with deleteQueue to copyRecursive. Declining a prompt throws ConnectionException. cleanup passes
 * the queued files to the UI factory's handleTransfer, each queue only while its endpoint is
 * logged in. The source endpoint comes from files[0], so files must not be empty.
 */
public class FileTransferTask extends UiCommand {

  private static final Logger log = Logger.getLogger(FileTransferTask.class);

  private FileEntry[] sources;

  private FileEntry target;

  private AbstractFileSystem sourceEndpoint;

  private AbstractFileSystem targetEndpoint;

  private boolean move;

  private FileListener copyQueue = new FileListener();

  private FileListener deleteQueue = new FileListener();

  private String resultMessage;

  public FileTransferTask(MainApp parent, FileEntry[] files, FileEntry target, boolean move) {
    super(parent);

    this.sources = files;
    this.target = target;
    this.move = move;
    this.sourceEndpoint = files[0].getFactory();
    this.targetEndpoint = target.getFactory();

    super.setBusy(true);
  }

  @Override
  public void execute() throws ConnectionException {
    if (!super.askChoice(Messages.getInstance().getString(78), Messages.getInstance().getString(161) + " " + sources.length + (sources.length == 1 ? " " + Messages.getInstance().getString(162): " " + Messages.getInstance().getString(163)) + " " + target.toString() + 
                         (targetEndpoint.isLoggedIn() ? " " + Messages.getInstance().getString(165) + " " 
                                                      : " " + Messages.getInstance().getString(164) + " " + targetEndpoint.getServer().getProperty(Bookmark.KEY_HOST)) + " ?", new String[] { Messages.getInstance().getString(30), Messages.getInstance().getString(27) }, -1).equals(Messages.getInstance().getString(30))) {
    	throw new ConnectionException(Messages.getInstance().getString(230));
    }

    if (move) {
      if (log.isDebugEnabled()) log.debug("move!");
      if (!super.askChoice(Messages.getInstance().getString(78), Messages.getInstance().getString(130), new String[] { Messages.getInstance().getString(30), Messages.getInstance().getString(27) }, -1).equals(Messages.getInstance().getString(30))) {
    	  throw new ConnectionException(Messages.getInstance().getString(230));
      }
    }

    // check if we want to transfer files to the remote root
    if (target.getFactory().isLoggedIn() && target.toString().equals("/")) {
      throw new ConnectionException(Messages.getInstance().getString(197), Messages.getInstance().getString(135));
    }

    super.showMessage(Messages.getInstance().getString(205));

    ((BrowserContainer) TabRegistry.findByRoot(targetEndpoint)).setReady(true);
    if (move) {
      ((BrowserContainer) TabRegistry.findByRoot(sourceEndpoint)).setReady(true);
    }

    for (int i = 0; i < sources.length; i++) {
      if (log.isDebugEnabled()) log.debug("source " + sources[i].toString());

      sources[i].getFactory().fetchAttributes(sources[i], this);

      CopyOptions state = new CopyOptions(0);
      new FileCopier().copy(sources[i], target, state, sources.length > 1, null, copyQueue, this);
    }

    if (move) {
      for (int i = 0; i < sources.length; i++) {
        sources[i].getFactory().copyRecursive(sources[i], deleteQueue, this);
      }
    }

    TabRegistry.setSelectedItems((FileEntry[]) null);
    TabRegistry.setBusy(false);
    TabRegistry.setFocused(null);

    resultMessage = move ? Messages.getInstance().getString(227) : Messages.getInstance().getString(226);
  }

  @Override
  public String getTitle() {
    return resultMessage;
  }

  @Override
  public void cleanup() {
    if (copyQueue != null && targetEndpoint != null && targetEndpoint.isLoggedIn()) {
      FileEntry[] files = copyQueue.getFiles();
      if (files != null) {
        TransferHandler factory = getDisplay().getUiFactory();
        if (factory != null) {
          factory.handleTransfer(files, false, this);
        }
      }
    }

    if (deleteQueue != null && sourceEndpoint != null && sourceEndpoint.isLoggedIn()) {
      FileEntry[] files = deleteQueue.getFiles();
      if (files != null) {
        TransferHandler factory = getDisplay().getUiFactory();
        if (factory != null) {
          factory.handleTransfer(files, true, this);
        }
      }
    }
  }

  @Override
  public AbstractFileSystem[] getHandlers() {
    return new AbstractFileSystem[] { sourceEndpoint, targetEndpoint };
  }

  public String getHelpText() {
    return Messages.getInstance().getString(1) + " " + (isEnabled() ? Messages.getInstance().getString(2) : Messages.getInstance().getString(3)); 
  }
}
