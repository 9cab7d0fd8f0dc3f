/*
 * Stand-in for the phone's content-handler registry (JSR-211), which no package registry serves.
 * A handler that the registry knows: an application name, an id, and the types and actions it takes.
 */
package javax.microedition.content;

public class ContentHandler {

    private final String id;
    private final String appName;
    private final String[] types;
    private final String[] actions;

    ContentHandler(String id, String appName, String[] types, String[] actions) {
        this.id = id;
        this.appName = appName;
        this.types = types;
        this.actions = actions;
    }

    public String getID() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public boolean hasType(String type) {
        return contains(types, type);
    }

    /**
     * A null argument gives false in this stub; in JSR-211 it throws NullPointerException.
     */
    public boolean hasAction(String action) {
        return contains(actions, action);
    }

    /** True when this handler takes the type (or any type, "*") and the action. */
    boolean accepts(String type, String action) {
        return (hasType("*") || (type != null && hasType(type)))
                && (action == null || hasAction(action));
    }

    private static boolean contains(String[] list, String value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(value)) {
                return true;
            }
        }
        return false;
    }
}
