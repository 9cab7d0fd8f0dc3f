/*
 * Stand-in for the phone's content-handler registry (JSR-211), which no package registry serves.
 * A request to a handler: the URL of the content, its type, the action and the chosen handler id.
 */
package javax.microedition.content;

import java.net.URLConnection;

public class Invocation {

    private String url;
    private String type;
    private String action;
    private String id;
    private String[] args;
    private boolean responseRequired;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }

    /** Sets the type from the URL's file name, as the desktop knows it. */
    public String findType() throws ContentHandlerException {
        // This stub only looks at the name, while JSR-211 may open the URL to learn its type.
        String found = url == null ? null : URLConnection.guessContentTypeFromName(url);
        if (found == null) {
            throw new ContentHandlerException("type unknown: " + url,
                    ContentHandlerException.TYPE_UNKNOWN);
        }
        type = found;
        return type;
    }
}
