import java.io.IOException;

/**
 * The connection of a terminal bookmark (SSH terminal or Telnet). It has no files: connecting
 * logs in over SSH (Telnet has no login before its terminal opens), and every terminal opened on
 * it (openTerminal, also for "New Term") gets a shell or telnet session of its own.
 */
public class TerminalFileSystem extends AbstractFileSystem implements FlagSetter {

    private SshTunnel tunnel;
    private boolean fileChannel;

    public TerminalFileSystem(Bookmark server) {
        super(server);
    }

    private boolean isTelnet() {
        // Compared by value, not by Byte reference.
        return getServer().getType().byteValue() == Bookmark.TYPE_TELNET.byteValue();
    }

    /**
     * Whether a file channel is wanted with the terminal; a terminal connection opens none either
     * way, "New SFTP" connects a file system of its own.
     */
    public void setFlag(boolean flag) {
        this.fileChannel = flag;
    }

    public FileEntry doConnect(UserPrompt prompt) throws ConnectionException {
        // Only SSH logs in here. Telnet opens a socket for each terminal in openTerminal.
        if (!isTelnet()) {
            tunnel = new SshTunnel(getServer(), getFactory());
            tunnel.connect(prompt);
        }
        // Telnet is marked connected too, although nothing is open yet.
        setConnected(true);
        // The root entry gives callers a directory, but every file operation on it throws noFiles.
        return new FileEntry(this, "/", "", 0);
    }

    /**
     * Opens a terminal tab on this connection: an SSH shell with a vt100 pty of the view's size,
     * or a telnet session. Its streams go to the container, which refuses them when the app is
     * not available.
     */
    public TerminalContainer openTerminal(MainApp app, MainScreen screen, UserPrompt prompt) throws ConnectionException {
        TerminalContainer terminal = new TerminalContainer(app, getServer(), screen);
        Renderer view = terminal.getTerminalPanel().getRenderer();
        try {
            if (isTelnet()) {
                // Each telnet terminal gets its own socket from the factory.
                SecureConnection socket = getFactory().connect(prompt);
                TelnetSession telnet = new TelnetSession(this, socket, socket.getInputStream(), socket.getOutputStream());
                telnet.setListener(new TelnetEventHandler(telnet, terminal, view));
                // The session sends size changes as NAWS once the server has asked for them.
                terminal.setSizeListener(telnet);
                terminal.attachStreams(telnet, telnet, telnet.getOutputStream(), null);
            } else {
                ShellChannel shell = tunnel.openShell(prompt);
                PtyRequestMessage pty = new PtyRequestMessage();
                // The pty request, with the view's size, goes before the shell request.
                pty.setTerminalSize(view.getColumns(), view.getRows(), view.getWidth(), view.getHeight());
                pty.init(shell.getSession(), shell);
                new ShellRequestChannel().init(shell.getSession(), shell);
                ShellConnection connection = new ShellConnection(this, shell);
                terminal.setSizeListener(connection);
                terminal.attachStreams(connection, shell.getInputStream(), shell.getOutputStream(), null);
            }
        } catch (ConnectionException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ConnectionException(Messages.getInstance().getString(242), e);
        }
        return terminal;
    }

    public void disconnect() {
        // The tunnel is closed before the base class disconnects.
        close();
        super.disconnect();
    }

    public void close() {
        if (tunnel != null) {
            tunnel.disconnect();
            // Cleared so that a second close only resets the connected flag.
            tunnel = null;
        }
        setConnected(false);
    }

    public void reconnect() {
        // Only closes; nothing is opened again here.
        close();
    }

    // ---- a terminal has no files ----------------------------------------------------------------

    private ConnectionException noFiles() {
        // Every file operation on a terminal connection fails with this message.
        return new ConnectionException(Messages.getInstance().getString(192), "a terminal connection has no files");
    }

    public void resolveLink(FileEntry file, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void doCopyFile(FileEntry source, FileEntry target, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void doCopyDirectory(FileEntry sourceDir, FileEntry directory, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isReadable() {
        return false;
    }

    public void deleteEntry(FileEntry file, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public boolean supportsRecursiveDelete() {
        return false;
    }

    public void doRemoveDirectory(FileEntry file, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void deleteFile(FileEntry file, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public boolean exists(FileEntry file, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void readAttributes(FileEntry file, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void doRename(FileEntry source, String name, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public FileEntry doMakeDirectory(FileEntry file, String name, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public FileEntry[] doList(FileEntry dir, boolean needResolveLinks, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void writeBytes(byte[] buffer, int size, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public int readBytes(byte[] buffer, int size, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public boolean isDirectory() {
        return false;
    }

    public void doOpen(FileEntry file, boolean writesync, boolean isUpload, UserPrompt prompt, long skip, boolean isResumeMode)
            throws ConnectionException {
        throw noFiles();
    }

    /**
     * Nothing to release, because no file is ever opened on this connection.
     */
    public void cleanup(UserPrompt prompt) throws ConnectionException {
    }

    public void release(UserPrompt prompt) {
    }

    public void doOpenRead(FileEntry file, long skip, UserPrompt prompt) throws ConnectionException {
        throw noFiles();
    }

    public void prepare(UserPrompt prompt) throws ConnectionException {
    }

    public void finish(UserPrompt prompt) {
    }
}
