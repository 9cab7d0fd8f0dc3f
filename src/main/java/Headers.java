import java.util.Vector;

/**
 * HTTP header fields in arrival order. Names compare without regard to case; a name may occur
 * more than once.
 */
public class Headers {
    /**
     * names and values stay parallel: index i of one belongs to index i of the other. Every change
     * must touch both.
     */
    private Vector names = new Vector();
    private Vector values = new Vector();

    /**
     * Adds a field, keeping any earlier fields of the same name.
     */
    public void add(String name, String value) {
        names.addElement(name);
        values.addElement(value);
    }

    public void addHeader(String name, String value) {
        add(name, value);
    }

    /**
     * Replaces all fields of that name by one field.
     */
    public void setHeader(String name, String value) {
        // The loop walks backwards so that removing an element does not shift the entries still to
        // be checked. The new field ends up last, not where the old one stood.
        for (int i = names.size() - 1; i >= 0; i--) {
            if (((String) names.elementAt(i)).equalsIgnoreCase(name)) {
                names.removeElementAt(i);
                values.removeElementAt(i);
            }
        }
        add(name, value);
    }

    public boolean contains(String name) {
        // A field added with a null value reads as absent here.
        return getHeaderValue(name, 0) != null;
    }

    public boolean hasHeader(String name) {
        return contains(name);
    }

    /**
     * @return the first value of the field, or null.
     */
    public String getHeader(String name) {
        return getHeaderValue(name, 0);
    }

    public String getValue(String name) {
        return getHeaderValue(name, 0);
    }

    /**
     * @return the index-th value of the field (0 is the first), or null.
     */
    public String getHeaderValue(String name, int index) {
        // Only fields with a matching name are counted. For example, with Set-Cookie, Host,
        // Set-Cookie, index 1 returns the third field's value.
        int found = 0;
        for (int i = 0; i < names.size(); i++) {
            if (((String) names.elementAt(i)).equalsIgnoreCase(name)) {
                if (found == index) {
                    return (String) values.elementAt(i);
                }
                found++;
            }
        }
        return null;
    }

    /**
     * @return each field name once, in order of first arrival.
     */
    public String[] getHeaderNames() {
        // The first spelling of a name is kept. For example, "Accept" then "ACCEPT" gives only
        // "Accept". The nested loop costs names squared.
        Vector unique = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            boolean seen = false;
            for (int j = 0; j < unique.size(); j++) {
                if (((String) unique.elementAt(j)).equalsIgnoreCase(name)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                unique.addElement(name);
            }
        }
        String[] result = new String[unique.size()];
        unique.copyInto(result);
        return result;
    }
}
