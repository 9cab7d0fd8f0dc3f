/**
 * Deletes the selected entries of a browser tab after confirmation.
 */
public class DeleteTask extends UiCommand {

    private final BrowserContainer browser;

    private final FileEntry[] entries;

    /**
     * Stays null unless every entry has been processed; getTitle returns it.
     */
    private String result = null;

    public DeleteTask(MainApp app, BrowserContainer browser, FileEntry[] entries) {
        super(app);
        this.browser = browser;
        this.entries = entries;
        setBusy(true);
    }

    /**
     * Asks once for all entries, then removes them one by one: files directly, directories with
     * their contents (AbstractFileSystem.copyRecursive).
     */
    public void execute() throws ConnectionException {
        // The message chosen depends on whether one entry or several are selected; for a single
        // entry its name is appended on a new line.
        String question = Messages.get(this.entries.length == 1 ? 103 : 104);
        if (this.entries.length == 1) {
            question = question + "\n" + this.entries[0].toString();
        }
        // Any answer other than the first offered option throws before anything is removed, so
        // nothing is deleted without confirmation.
        if (!askChoice(Messages.get(78), question,
                new String[] { Messages.get(30), Messages.get(27) }, -1).equals(Messages.get(30))) {
            throw new ConnectionException(Messages.get(230));
        }
        this.browser.setReady(true);
        for (int i = 0; i < this.entries.length; i++) {
            // Checked before each entry, so a cancel stops before the next one while the entries
            // already removed stay removed.
            checkCancelled();
            showMessage(Messages.get(209) + this.entries[i].toString());
            this.entries[i].getFactory().copyRecursive(this.entries[i], null, this);
        }
        // Reached only when the loop finishes; an exception from any entry leaves result null.
        this.result = Messages.get(222);
    }

    public void cleanup() {
    }

    public String getTitle() {
        return this.result;
    }

    /**
     * Only the file system of the browser tab is involved.
     */
    public AbstractFileSystem[] getHandlers() {
        return new AbstractFileSystem[] { this.browser.getFactory() };
    }
}
