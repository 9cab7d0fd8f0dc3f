/**
 * A node of a tree of pages (see DeleteOptionsPage).
 */
public class TreeNode {

    private final Object value;

    /**
     * The value can be any object, null included, and never changes.
     */
    public TreeNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
