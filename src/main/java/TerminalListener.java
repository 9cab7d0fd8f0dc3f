/**
 * The session side of a terminal view: takes typed chars and size changes.
 */
public interface TerminalListener {

    public void writeChars(char c, boolean flush);

    public void writeChars(char[] chars, boolean flush);

    /**
     * Same argument order as TelnetSession.resize: columns, rows, width, height.
     */
    public void resizeTerminal(int columns, int rows, int width, int height);

    public void onFatalDisconnect();
}
