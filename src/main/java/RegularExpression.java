import java.util.regex.Pattern;

/**
 * A compiled regular expression for file filters; the JDK's java.util.regex does the work.
 * Compiling an invalid expression throws.
 */
public class RegularExpression {

    private final Pattern pattern;

    public RegularExpression(String expression) {
        this.pattern = Pattern.compile(expression);
    }

    /**
     * True when the expression matches anywhere in the text.
     */
    public boolean matches(String text) {
        // find, not matches: "txt" matches "notes.txt" unless the expression is anchored with ^
        // and $.
        return this.pattern.matcher(text).find();
    }
}
