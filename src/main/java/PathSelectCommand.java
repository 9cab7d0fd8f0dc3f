/**
 * Asks the user for a name and creates a directory with it under the session's current file,
 * captured at construction. Cancelling leaves the title null. Backslashes are turned into slashes
 * first; then a blank answer, a lone slash, or a slash anywhere but the end throws
 * ConnectionException, so 'new/' and 'new\' pass while 'a/b' fails. On success it shows a status
 * text, calls makeDirectory on the session's file system, passing itself, sets the title to a
 * message text plus the new entry's short name, and marks the session ready.
 */
public class PathSelectCommand
    extends UiCommand
{
    private BrowserContainer session = null;
    private AbstractFileSystem fileSystem = null;
    private FileEntry rootEntry = null;

    private String resultPath = null;


    public PathSelectCommand(MainApp a, BrowserContainer session)
    {
        super(a);

        this.session = session;
        fileSystem = session.getFactory();
        rootEntry = session.getCurrentFile();

        setBusy(true);
    }


    public void execute()
        throws ConnectionException
    {
        String answer = askInput(
                Messages.getInstance().getText(99),
                Messages.getInstance().getText(98),
                false, "");

        if (answer == null)
        {
            resultPath = null;
            return;
        }

        answer = answer.trim();

        if (answer.length() == 0)
        {
            throw new ConnectionException(Messages.getInstance().getText(95), false);
        }

        answer = answer.replace('\\', '/');

        if (answer.equals("/"))
        {
            throw new ConnectionException(Messages.getInstance().getText(192),
                    Messages.getInstance().getText(135));
        }

        int pos = answer.indexOf('/');

        // must not contain a / except at the end
        if ((pos != -1) && (pos != answer.length() - 1))
        {
            throw new ConnectionException(Messages.getInstance().getText(192),
                    Messages.getInstance().getText(95));
        }

        showStatus(Messages.getInstance().getText(210) + " " + answer);

        FileEntry f = fileSystem.makeDirectory(rootEntry, answer, this);

        resultPath = Messages.getInstance().getText(133) + f.getShortName();

        session.setReady(true);
    }


    public void cleanup()
    {
    }


    public String getTitle()
    {
        return resultPath;
    }


    public AbstractFileSystem[] getHandlers()
    {
        return new AbstractFileSystem[] { session.getFactory() };
    }

}
