import java.util.Vector;

/**
 * Style rules read from a style element or a linked CSS file.
 */
public class StyleSheet {

    /** The rules in the order they were read. */
    Vector rules = new Vector();
}
