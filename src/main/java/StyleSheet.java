import java.util.Vector;

/**
 * Style rules read from a style element or a linked CSS file.
 */
public class StyleSheet {

    /** The rules in the order they were read: selector, property and value, as String[3]. */
    Vector rules = new Vector();

    /**
     * Order matters: getValue lets a later rule override an earlier one.
     */
    void addRule(String selector, String property, String value) {
        rules.addElement(new String[] { selector, property, value });
    }

    /**
     * The value of the property for an element with the tag, class and id, from the last rule
     * whose simple selector (tag, ".class", "tag.class" or "#id") matches; null when none does.
     */
    String getValue(String tag, String className, String id, String property) {
        String value = null;
        for (int i = 0; i < rules.size(); i++) {
            String[] rule = (String[]) rules.elementAt(i);
            // Only rules for the asked property count.
            if (!rule[1].equals(property)) {
                continue;
            }
            String selector = rule[0];
            // "*" matches every element; "#id" matches only when the element has an id.
            boolean match = selector.equals(tag) || selector.equals("*")
                    || id != null && selector.equals("#" + id);
            // Class selectors are tried only when nothing else matched and the element has a
            // class. ".c" matches any tag and "p.c" only tag p; the first dot splits, so "a.b.c"
            // needs class "b.c".
            if (!match && className != null) {
                int dot = selector.indexOf('.');
                match = dot != -1 && selector.substring(dot + 1).equals(className)
                        && (dot == 0 || selector.substring(0, dot).equals(tag));
            }
            // Specificity is not weighed: the last matching rule wins, even if it is less
            // specific.
            if (match) {
                value = rule[2];
            }
        }
        return value;
    }

    /**
     * A CSS colour as 0xRRGGBB: "#rgb", "#rrggbb" or one of the basic colour names; -1 for
     * anything else.
     */
    static int parseColor(String value) {
        // Matching ignores case and surrounding spaces.
        value = value.trim().toLowerCase();
        try {
            if (value.startsWith("#") && value.length() == 4) {
                int rgb = Integer.parseInt(value.substring(1), 16);
                // Each digit is doubled: "#f80" gives 0xFF8800.
                return ((rgb >> 8) & 15) * 0x110000 + ((rgb >> 4) & 15) * 0x1100 + (rgb & 15) * 0x11;
            }
            if (value.startsWith("#") && value.length() == 7) {
                return Integer.parseInt(value.substring(1), 16);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(value)) {
                return COLOR_VALUES[i];
            }
        }
        return -1;
    }

    /**
     * Parallel to COLOR_VALUES: the same index gives the same colour, so both must change
     * together.
     */
    private static final String[] COLOR_NAMES = {
        "black", "white", "red", "green", "blue", "yellow", "gray", "silver", "navy", "maroon"
    };

    private static final int[] COLOR_VALUES = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0x808080, 0xC0C0C0, 0x000080, 0x800000
    };
}
