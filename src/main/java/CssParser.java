import java.io.InputStream;
import java.io.Reader;

/**
 * Reads CSS (a style element or a linked style sheet) into a style sheet for an activity.
 */
class CssParser {

    private static CssParser instance;

    static synchronized CssParser getInstance() {
        if (instance == null) {
            instance = new CssParser();
        }
        return instance;
    }

    /**
     * Parses the CSS from the reader, or else from the stream; pageUrl resolves relative URLs.
     */
    StyleSheet parse(Reader reader, InputStream in, Activity activity, String pageUrl) {
        throw new RuntimeException("GAP: CssParser.parse");
    }
}
