/**
 * A location in parsed text: line, column and character offset.
 */
public class Position {

    private final int line;
    private final int column;
    private final int offset;

    /**
     * Values are kept as given, with no range check; PullParser passes a 1-based line and column
     * and a 0-based offset.
     */
    public Position(int line, int column, int offset) {
        this.line = line;
        this.column = column;
        this.offset = offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getOffset() {
        return offset;
    }
}
