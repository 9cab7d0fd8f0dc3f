/*
 * Resolves an entity name by trying, in order, the numeric forms, the five fixed XML names, the
 * caller's table of defined entities, and, only when asked, the two HTML tables. Because the XML
 * names come first, a defined entity with one of those names is never reached. LATIN1 maps by
 * position to code 160 plus index, while SPECIAL_NAMES pairs by index with SPECIAL_CODES; both are
 * searched linearly. Any name no step matches ends in an IllegalArgumentException.
 */
import java.util.Hashtable;

/**
 * Turns a character entity name (without '&' and ';') into its text: numeric entities (#65,
 * #x41), the five XML entities, the entities the parser defined, and with HTML lookup the
 * Latin-1 and common typographic HTML entities.
 */
class CharEntities {

    /** HTML entity names of the chars 160 to 255, in order. */
    private static final String[] LATIN1 = {
        "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy",
        "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3",
        "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12",
        "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
        "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde",
        "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc",
        "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde", "auml", "aring",
        "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
        "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave",
        "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
    };

    /**
     * Must keep the same length and order as SPECIAL_CODES, since a name's index picks its code:
     * index 3, ndash, gives 8211.
     */
    private static final String[] SPECIAL_NAMES = {
        "ensp", "emsp", "thinsp", "ndash", "mdash", "lsquo", "rsquo", "sbquo", "ldquo", "rdquo",
        "bdquo", "dagger", "Dagger", "bull", "hellip", "permil", "lsaquo", "rsaquo", "euro", "trade",
        "larr", "uarr", "rarr", "darr", "OElig", "oelig", "Scaron", "scaron", "Yuml", "fnof",
        "circ", "tilde"
    };

    private static final int[] SPECIAL_CODES = {
        8194, 8195, 8201, 8211, 8212, 8216, 8217, 8218, 8220, 8221,
        8222, 8224, 8225, 8226, 8230, 8240, 8249, 8250, 8364, 8482,
        8592, 8593, 8594, 8595, 338, 339, 352, 353, 376, 402,
        710, 732
    };

    private CharEntities() {
    }

    /**
     * @throws IllegalArgumentException for an unknown entity
     */
    static String resolve(String name, boolean lookupHtml, Hashtable defined) {
        if (name.startsWith("#")) {
            try {
                int code;
                // Hex form: '#x41' parses '41' in base 16 to 65, giving 'A'; '#65' parses '65' in
                // base 10 to the same char.
                if (name.startsWith("#x") || name.startsWith("#X")) {
                    code = Integer.parseInt(name.substring(2), 16);
                } else {
                    code = Integer.parseInt(name.substring(1));
                }
                // The cast keeps only the low 16 bits, so a code above 65535 wraps: #65601 becomes
                // 65, 'A'.
                return String.valueOf((char) code);
            } catch (NumberFormatException e) {
                // An empty or non-numeric part, as in '#', '#x' or '#xZZ', lands here.
                throw new IllegalArgumentException("Invalid char entity: " + name);
            }
        }
        if (name.equals("lt")) {
            return "<";
        }
        if (name.equals("gt")) {
            return ">";
        }
        if (name.equals("amp")) {
            return "&";
        }
        if (name.equals("quot")) {
            return "\"";
        }
        if (name.equals("apos")) {
            return "'";
        }
        // A defined entity counts only when its value is an Integer; any other value type is
        // skipped and the lookup goes on.
        if (defined != null) {
            Object value = defined.get(name);
            if (value instanceof Integer) {
                return String.valueOf((char) ((Integer) value).intValue());
            }
        }
        if (lookupHtml) {
            for (int i = 0; i < LATIN1.length; i++) {
                if (LATIN1[i].equals(name)) {
                    // Index maps straight to code: 'copy' is at index 9, so it yields char 169.
                    return String.valueOf((char) (160 + i));
                }
            }
            for (int i = 0; i < SPECIAL_NAMES.length; i++) {
                if (SPECIAL_NAMES[i].equals(name)) {
                    return String.valueOf((char) SPECIAL_CODES[i]);
                }
            }
        }
        throw new IllegalArgumentException("Unknown char entity: " + name);
    }
}
