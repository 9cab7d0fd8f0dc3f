/**
 * The terminal screen a telnet session reports its size from.
 */
public interface TerminalView {

    /**
     * Columns and rows go into the NAWS message; width and height are passed along but not sent.
     */
    public int getColumns();

    public int getRows();

    public int getWidth();

    public int getHeight();
}
