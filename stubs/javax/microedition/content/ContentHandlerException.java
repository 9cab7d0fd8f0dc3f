/*
 * Stand-in for the phone's content-handler registry (JSR-211), which no package registry serves.
 * The error the registry reports, with its code.
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {

    /** The type of the content could not be found. */
    public static final int TYPE_UNKNOWN = 1;
    /** No handler is registered for the request. */
    public static final int NO_REGISTERED_HANDLER = 2;

    private final int errorCode;

    public ContentHandlerException(String reason, int errorCode) {
        super(reason);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
