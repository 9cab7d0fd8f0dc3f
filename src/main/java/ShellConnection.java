import java.io.IOException;

/**
 * The SSH shell of one terminal tab: closes its channel, reports a window size change to the
 * server and offers "New SFTP" on the same bookmark.
 */
class ShellConnection implements Connection, ServerCaps {

    private final TerminalFileSystem fileSystem;
    private final ShellChannel shell;

    ShellConnection(TerminalFileSystem fileSystem, ShellChannel shell) {
        this.fileSystem = fileSystem;
        this.shell = shell;
    }

    /**
     * Sends a window-change request for the shell channel: columns and rows in characters, then
     * width and height, in the order SSH puts them.
     */
    public void resize(int columns, int rows, int width, int height) throws IOException {
        WindowChangeRequest request = new WindowChangeRequest();
        request.setSize(columns, rows, width, height);
        try {
            request.init(shell.getSession(), shell);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public boolean supportsClone() {
        return true;
    }

    public void close() {
        shell.close();
    }

    /**
     * True while the shell channel is open, so a quiet shell is kept.
     */
    public boolean isConnecting() {
        return shell.isConnected() && !shell.isClosed();
    }

    public AbstractFileSystem getFileSystem() {
        return fileSystem;
    }

    public boolean verifyServerCertificate(Certificate[] certificates, String host) {
        return false;
    }
}
