/**
 * Command that asks for a new name and renames the given file
 * or directory within its file system.
 */
public class ArchiveTask extends UiCommand {
  private BrowserContainer browser;
  private FileEntry entry;
  private AbstractFileSystem fileSystem;
  private String result;
  private String newName = "";

  /**
   * The entry's factory is taken now, so the rename always runs on the file system that owns the
   * entry, even if the browser switches later.
   */
  public ArchiveTask(MainApp app, BrowserContainer browser, FileEntry entry) {
    super(app);
    this.browser = browser;
    this.entry = entry;
    this.fileSystem = entry.getFactory();
    // Each command keeps its own default name, taken from its entry.
    newName = entry.getShortName();
    setBusy(true);
  }

  @Override
  public void execute() throws ConnectionException {
    // The root cannot be renamed; this fails before the user is asked for anything.
    if (entry.isRoot())
      throw new ConnectionException(Messages.get(192),
          Messages.get(135));

    newName = askInput(Messages.get(59), Messages.get(98), false, newName == null
        ? "" : newName);
    // A null answer means the dialog was cancelled, so nothing changes and no error is raised.
    if (newName == null)
      return;

    // check name
    newName = newName.trim();
    // An unchanged name is a no-op.
    if (newName.equals(entry.getShortName()))
      return;
    if (newName.length() == 0)
      throw new ConnectionException(Messages.get(192),
          Messages.get(95));
    else {
      newName = newName.replace('\\', '/');// normalize
      if (newName.equals("/"))
        throw new ConnectionException(Messages.get(192), Messages.get(135));
      // A single trailing separator is accepted, for example "docs/". A separator anywhere else,
      // as in "a/b", is rejected.
      int idx = newName.indexOf('/');
      if (idx != -1 && idx != newName.length() - 1)
        throw new ConnectionException(Messages.get(192), "No file separator allowed.");
    }

    FileEntry srcdir = browser.getCurrentFile();

    setStatusMessage(Messages.get(208));
    FileEntry newFile = fileSystem.resolvePath(srcdir, newName);

    // a differing name that only differs in case is treated as the same entry
    if (fileSystem.checkExists(newFile, this)) {
      // Allows a case-only rename such as "File" to "file" on servers that report the target as
      // existing.
      if (newFile.getShortName().toLowerCase().equals(entry.getShortName().toLowerCase()) == false)
        throw new ConnectionException(Messages.get(192),
            Messages.get(225));
    }

    fileSystem.rename(entry, newName, this);
    result = Messages.get(223);

    browser.setReady(true);
  }

  @Override
  public void cleanup() {
  }

  @Override
  public String getTitle() {
    return result;
  }

  @Override
  public AbstractFileSystem[] getHandlers() {
    return new AbstractFileSystem[] { browser.getFactory() };
  }

}
