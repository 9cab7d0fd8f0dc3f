/**
 * Builds a log report and loops on a choice dialog: send it, leave, view it and be asked again, or
 * take the option that zeroes setting _56 and aborts with ConnectionException. getTitle returns
 * the status set after a send, and terminate disconnects the collector.
 */
public class LogSender extends UiCommand {

    private String status=null;
    private LogCollector logReporter;
    private String[] logFileNames=null;
    private boolean offerViewLogs=true;

    public LogSender(MainApp app) {
        super(app);
    }

    public LogSender(MainApp app, String[] files, boolean offerViewLogs) {
        super(app);
        this.logFileNames = files;
        this.offerViewLogs=offerViewLogs;
    }

    //inherit docs
    public void execute() throws ConnectionException {
        showMessage(Messages.getInstance().get(205));

        // With no files given to the constructor, the logger's entries are snapshotted first and
        // their messages become the report input.
        if (logFileNames == null) {
            Logger.snapshotEntries();
            logFileNames = Logger.getEntryMessages();
        }

        logReporter = new LogCollector();
        // The report is built once before the loop, so viewing and sending both use this same
        // text.
        String logTmp = logReporter.buildReport(logFileNames, this);

        String response = null;
        // Only the send, leave and message-28 options end the loop; viewing shows the report in a
        // one-button dialog and asks again.
        for (;;) { // until told to stop
            String[] choices;
            // offerViewLogs only decides whether the message-28 option is shown; the view option
            // (message 29) is always offered.
            if (offerViewLogs) {
                choices = new String[] { Messages.getInstance().get(30), Messages.getInstance().get(27), Messages.getInstance().get(28), Messages.getInstance().get(29) };
            } else {
                choices = new String[] { Messages.getInstance().get(30), Messages.getInstance().get(27), Messages.getInstance().get(29) };
            }

            response = askChoice(Messages.getInstance().get(78),
            "Send log file to support.example? Click 'View logs' to see log file.  More information available at http://www.support.example/",
            choices, -1);

            // user clicked on the send button
            if (response.equals(Messages.getInstance().get(30))) {
                showMessage(Messages.getInstance().get(201));
                logReporter.sendBugReport(logTmp, this);
                // status is set only after sendBugReport returns, so getTitle stays null on any
                // other path.
                status = Messages.getInstance().get(213);
                return;
            } else if (response.equals(Messages.getInstance().get(27))) {
                return;
            } else if (response.equals(Messages.getInstance().get(28))) {
                // The setting is saved before throwing, so the change persists although the
                // command aborts.
                SettingsStore.putInteger("_56", new Integer(0));
                SettingsStore.getStore().save();
                throw new ConnectionException(Messages.getInstance().get(230));
            } else if (response.equals(Messages.getInstance().get(29))) {
                askChoice("Bug Report:", logTmp, new String[] { Messages.getInstance().get(30) }, 0);
            }
        }
    }

    public String getTitle() {
        return status;
    }

    public void cleanup() {
    }

    public void terminate() {
        super.terminate();

        if (logReporter != null) {
            logReporter.disconnect();
        }
    }

    public AbstractFileSystem[] getHandlers() {
        return null;
    }
}
