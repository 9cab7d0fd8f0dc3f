/**
 * Manages copy/move jobs.
 */
public class CopyMoveJob extends UiCommand {
    /** Logging */
    private static final Logger log = Logger.getLogger(CopyMoveJob.class);
    /**
     * Items to copy or move. Execute rejects a null or empty array, and the file system of the
     * first element stands for the source side in cleanup and getHandlers.
     */
    private FileEntry[] sources;
    private Bookmark bookmark;
    /**
     * Destination entry returned when the bookmark's file system is connected in execute; null
     * until then.
     */
    private FileEntry destination;
    /**
     * When true, execute asks a second confirmation, runs the extra pass over the sources with
     * deletedEntries, and reports message 227 instead of 226.
     */
    private final boolean move;
    private AbstractFileSystem firstSource;
    /**
     * File system looked up from the bookmark. While it is logged in, cleanup refreshes copied
     * entries through it, then disconnects it and shuts down its connection factory.
     */
    private AbstractFileSystem factory;
    /**
     * Stays null unless execute reaches its last step, so a cancelled or failed job reports null.
     */
    private String result = null;
    /**
     * Collects what the copier reports during execute; cleanup hands these entries to the UI
     * refresher.
     */
    private FileListener copiedEntries;
    /**
     * Collects entries from the move pass; cleanup refreshes them through the source side.
     */
    private FileListener deletedEntries;

    /**
     * Creates the copy job.
     *
     * @param app the app
     * @param sources the sources
     * @param bookmark the {@link Bookmark} with destination
     * @param move set true if this is a move operation.
     */
    public CopyMoveJob(MainApp app, FileEntry[] sources, Bookmark bookmark,
        boolean move) {
        super(app);
        this.copiedEntries = new FileListener();
        this.deletedEntries = new FileListener();
        this.sources = sources;
        this.bookmark = bookmark;
        this.move = move;
        setBusy(true);
    }

    /**
     * Execute the copy or move.
     *
     * @throws ConnectionException
     */
    public void execute() throws ConnectionException {
        // is there anything to do?
        if ((this.sources == null) || (this.sources.length == 0)) {
            // Thrown before any lookup or connection, so cleanup then finds factory and
            // firstSource null and skips all refresh and shutdown work.
            throw new ConnectionException(Messages.getInstance().get(192),
                "Null input!");
        }

        // get the data-connection
        this.firstSource = this.sources[0].getFactory();
        this.factory = SettingsStore.app.lookupService(this.bookmark);
        showMessage(Messages.getInstance().get(202));
        // Connecting passes this job as the callback and yields the destination entry named in the
        // question below.
        this.destination = this.factory.connect(this);

        // ask the user for confirmation.
        if (super.askChoice(Messages.getInstance().get(78),
                    (((Messages.getInstance().get(161) + " ") + this.sources.length) +
                        ((this.sources.length == 1)
                        ? (" " + Messages.getInstance().get(162)) : (" " +
                        Messages.getInstance().get(163))) + " ") +
                    this.destination.toString() +
                    (this.factory.isLoggedIn()
                    ? (" " + Messages.getInstance().get(165) + " ")
                    : (" " + Messages.getInstance().get(164) + " " +
                    this.factory.getServer().getProperty(Bookmark.KEY_HOST))) + " ?",
                    new String[] { Messages.getInstance().get(30),
                        Messages.getInstance().get(27) }, -1).equals(
                    Messages.getInstance().get(30))) {
            // Reached only when the user picked label 30 of the two options (30, 27). With three
            // sources the question reads message 161, the count 3, then message 163, because 162
            // is used only for exactly one source.
            if (this.move) {
                if (log.isDebugEnabled()) {
                    log.debug("move!");
                }

                // A move needs a second yes; any other answer throws the same cancel message 230
                // as declining the first question.
                if (!super.askChoice(Messages.getInstance().get(78),
                            Messages.getInstance().get(130),
                            new String[] { Messages.getInstance().get(30),
                                Messages.getInstance().get(27) }, -1).equals(
                            Messages.getInstance().get(30))) {
                    throw new ConnectionException(Messages.getInstance().get(230));
                }
            }

            // Checked after confirmation: a logged-in destination whose path is the root "/" is
            // refused before anything is copied.
            if (this.factory.isLoggedIn() &&
                    this.destination.toString().equals("/")) {
                throw new ConnectionException(Messages.getInstance().get(197),
                    Messages.getInstance().get(135));
            }

            // special handling for move operation
            if (this.move) {
                ((BrowserContainer) TabRegistry.findByRoot(this.firstSource)).setReady(true);
            }

            // copy every source to the destination.
            CopyOptions mode = new CopyOptions(0);

            // Every source is copied with the same CopyOptions(0) mode, and the multiple-items
            // flag is true whenever more than one source was given.
            for (int i = 0; i < this.sources.length; i++) {
                if (log.isDebugEnabled()) {
                    log.debug("source " + this.sources[i].toString());
                }

                // Each source's attributes are fetched from its own file system right before that
                // source is copied.
                this.sources[i].getFactory().fetchAttributes(this.sources[i], this);
                new FileCopier().copy(this.sources[i], this.destination, mode,
                    this.sources.length > 1, null, this.copiedEntries, this);
            }

            // a move removes the sources afterwards.
            if (this.move) {
                // This pass starts only after the copy loop has run for every source, because an
                // exception from any copy leaves execute before it.
                for (int i = 0; i < this.sources.length; i++) {
                    this.sources[i].getFactory().copyRecursive(this.sources[i],
                        this.deletedEntries, this);
                }
            }

            this.result = this.move ? Messages.getInstance().get(227)
                                    : Messages.getInstance().get(226);
        } else {
            // Any answer other than label 30 to the first question cancels the job with message
            // 230.
            throw new ConnectionException(Messages.getInstance().get(230));
        }
    }

    /**
     * Gets the result
     *
     * @return the result
     */
    public String getResult() {
        return this.result;
    }

    /**
     * Refreshes the affected views and shuts the destination down.
     */
    public void cleanup() {
        // Copied entries are refreshed only while the destination is still logged in, and they go
        // to the refresher with flag false; deleted entries below use true.
        if ((this.copiedEntries != null) && (this.factory != null) &&
                this.factory.isLoggedIn()) {
            FileEntry[] entries = this.copiedEntries.getEntries();

            if (entries != null) {
                TransferHandler refresher = getApp().getUiFactory();

                if (refresher != null) {
                    refresher.handleTransfer(entries, false, this);
                }
            }
        }

        // Deleted entries are refreshed only if the first source's file system is still logged in.
        if ((this.deletedEntries != null) && (this.firstSource != null) &&
                this.firstSource.isLoggedIn()) {
            FileEntry[] entries = this.deletedEntries.getEntries();

            if (entries != null) {
                TransferHandler refresher = getApp().getUiFactory();

                if (refresher != null) {
                    refresher.handleTransfer(entries, true, this);
                }
            }
        }

        // Disconnect is tried first. If it throws anything, close is used instead, and the finally
        // block shuts down the connection factory either way.
        try {
            try {
                if (this.factory != null) {
                    this.factory.disconnect();
                }
            } catch (Throwable e) {
                if (this.factory != null) {
                    this.factory.close();
                }
            }
        } finally {
            if (this.factory != null) {
                try {
                    ConnectionFactory connectionFactory = this.factory.getFactory();

                    if (connectionFactory != null) {
                        connectionFactory.shutdown();
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("shutdown: " + connectionFactory);
                    }
                } catch (ConnectionException e) {
                    if (log.isWarnEnabled()) {
                        log.warnCause("problem shutting down factory.", e);
                    }
                }
            }
        }
    }

    /**
     * Gets the source and destination file systems.
     *
     * @return the file systems
     */
    public AbstractFileSystem[] getHandlers() {
        // Source first, destination second; both are null if execute threw before looking them up.
        return new AbstractFileSystem[] { this.firstSource, this.factory };
    }

    /**
     * Gets the description
     *
     * @return the description
     */
    public String getDescription() {
        return Messages.getInstance().get(1) + " " +
            (isFinished() ? Messages.getInstance().get(2)
                          : Messages.getInstance().get(3));
    }
}
