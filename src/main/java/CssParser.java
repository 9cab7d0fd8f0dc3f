import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads CSS (a style element or a linked style sheet) into a style sheet for an activity.
 */
class CssParser {

    private static CssParser instance;

    /**
     * Synchronized so that two threads cannot each create a parser. Every caller shares the single
     * instance.
     */
    static synchronized CssParser getInstance() {
        if (instance == null) {
            instance = new CssParser();
        }
        return instance;
    }

    /**
     * Parses the CSS from the reader, or else from the stream; pageUrl resolves relative URLs.
     * The reader is the page being parsed: it is read up to and including the end tag of the
     * style element, so that the page's parser goes on after it.
     */
    StyleSheet parse(Reader reader, InputStream in, Activity activity, String pageUrl) {
        StringBuffer css = new StringBuffer();
        try {
            if (reader != null) {
                // Lower case, because the tail is lower-cased before the compare, so "</STYLE"
                // also ends the CSS.
                final String end = "</style";
                int c;
                while ((c = reader.read()) != -1) {
                    css.append((char) c);
                    // The tail is checked after every character, so the end tag is caught as soon
                    // as its last letter is read. It is then cut off the CSS.
                    int start = css.length() - end.length();
                    if (start >= 0 && css.toString().substring(start).toLowerCase().equals(end)) {
                        css.setLength(start);
                        // c holds the last letter of "</style". Reading goes on up to '>' or end
                        // of input, so the page parser resumes after the tag.
                        while (c != -1 && c != '>') {
                            c = reader.read();
                        }
                        break;
                    }
                }
            } else {
                // A linked sheet is read whole, as UTF-8.
                Reader r = new InputStreamReader(in, "UTF-8");
                for (int c = r.read(); c != -1; c = r.read()) {
                    css.append((char) c);
                }
            }
        } catch (IOException e) {
            // After a read error, whatever CSS was read before it is still parsed.
            activity.onError(0, "style", null, pageUrl, e.toString());
        }
        StyleSheet sheet = new StyleSheet();
        String text = css.toString();
        // comments and the "<!-- -->" that hides a style element from old browsers
        for (int open = text.indexOf("/*"); open != -1; open = text.indexOf("/*")) {
            // An unclosed comment drops the rest of the text. The search starts from the front
            // each time because the text is rebuilt.
            int close = text.indexOf("*/", open + 2);
            text = text.substring(0, open) + (close == -1 ? "" : text.substring(close + 2));
        }
        text = replace(replace(text, "<!--", " "), "-->", " ");
        int pos = 0;
        // pos is where the next selector list starts, just after the previous '}'. For example,
        // "a,b{color:red}" adds color=red for both a and b.
        for (int brace = text.indexOf('{'); brace != -1; brace = text.indexOf('{', pos)) {
            int close = text.indexOf('}', brace);
            // A missing '}' makes the rest of the text the declarations.
            if (close == -1) {
                close = text.length();
            }
            String[] selectors = ByteUtil.split(text.substring(pos, brace), ',');
            String[] declarations = ByteUtil.split(text.substring(brace + 1, close), ';');
            for (int d = 0; d < declarations.length; d++) {
                int colon = declarations[d].indexOf(':');
                // Parts with no colon, such as the empty part after a trailing ';', are skipped.
                if (colon == -1) {
                    continue;
                }
                String property = declarations[d].substring(0, colon).trim().toLowerCase();
                // Values keep their case. Selectors and properties are lower-cased.
                String value = declarations[d].substring(colon + 1).trim();
                for (int s = 0; s < selectors.length; s++) {
                    String selector = selectors[s].trim().toLowerCase();
                    if (selector.length() > 0) {
                        sheet.addRule(selector, property, value);
                    }
                }
            }
            // min keeps pos inside the text when close was set to its length.
            pos = Math.min(close + 1, text.length());
        }
        return sheet;
    }

    private static String replace(String text, String from, String to) {
        // The search resumes after the inserted text, so a replacement that contains from cannot
        // loop forever.
        for (int i = text.indexOf(from); i != -1; i = text.indexOf(from, i + to.length())) {
            text = text.substring(0, i) + to + text.substring(i + from.length());
        }
        return text;
    }
}
