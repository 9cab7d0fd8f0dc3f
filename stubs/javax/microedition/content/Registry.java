/*
 * Stand-in for the phone's content-handler registry (JSR-211), which no package registry serves.
 * It knows one handler, the desktop viewer, which takes every type with the actions "open" and
 * "send". Invoking it prints the URL, type and action it was given, so a run shows what the phone
 * would open; it never asks the caller to exit.
 */
package javax.microedition.content;

import java.util.Vector;

public class Registry {

    private static final ContentHandler[] HANDLERS = {
        new ContentHandler("desktop.viewer", "Viewer", new String[] {"*"},
                new String[] {"open", "send"})
    };

    private final String caller;

    private Registry(String caller) {
        this.caller = caller;
    }

    /**
     * This stub gives a registry for any class name; JSR-211 throws IllegalArgumentException when
     * the name is not the calling application.
     */
    public static Registry getRegistry(String classname) {
        return new Registry(classname);
    }

    public ContentHandler[] findHandler(Invocation invocation) throws ContentHandlerException {
        ContentHandler[] found = select(invocation.getType(), invocation.getAction());
        if (found.length == 0) {
            throw new ContentHandlerException("no handler for " + invocation.getType(),
                    ContentHandlerException.NO_REGISTERED_HANDLER);
        }
        return found;
    }

    public ContentHandler[] forType(String type) {
        return select(type, null);
    }

    public ContentHandler[] forAction(String action) {
        Vector found = new Vector();
        for (int i = 0; i < HANDLERS.length; i++) {
            if (HANDLERS[i].hasAction(action)) {
                found.addElement(HANDLERS[i]);
            }
        }
        return toArray(found);
    }

    /** The desktop viewer registers no suffixes of its own. */
    public ContentHandler[] forSuffix(String suffix) {
        return new ContentHandler[0];
    }

    public boolean invoke(Invocation invocation) throws ContentHandlerException {
        if (select(invocation.getType(), invocation.getAction()).length == 0) {
            throw new ContentHandlerException("no handler for " + invocation.getType(),
                    ContentHandlerException.NO_REGISTERED_HANDLER);
        }
        System.out.println("content handler " + invocation.getID() + " for " + caller
                + ": action=" + invocation.getAction() + " type=" + invocation.getType()
                + " url=" + invocation.getURL());
        return false;
    }

    private static ContentHandler[] select(String type, String action) {
        Vector found = new Vector();
        for (int i = 0; i < HANDLERS.length; i++) {
            if (HANDLERS[i].accepts(type, action)) {
                found.addElement(HANDLERS[i]);
            }
        }
        return toArray(found);
    }

    private static ContentHandler[] toArray(Vector v) {
        ContentHandler[] a = new ContentHandler[v.size()];
        v.copyInto(a);
        return a;
    }
}
