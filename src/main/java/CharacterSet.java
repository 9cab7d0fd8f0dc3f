/**
 * A set of character codes below a fixed size.
 */
public class CharacterSet {
    private boolean[] members;

    public CharacterSet(int size) {
        members = new boolean[size];
    }

    /**
     * c must lie in 0 to size-1; any other value throws an index exception.
     */
    public void add(int c) {
        members[c] = true;
    }

    public boolean contains(int c) {
        return c >= 0 && c < members.length && members[c];
    }
}
