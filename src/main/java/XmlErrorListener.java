/**
 * Receives parse errors from XmlParser. Returning false stops parsing.
 */
public interface XmlErrorListener {

    /**
     * Return true to let parsing continue after this error.
     */
    public boolean onError(int code, String tag, String attribute, String value, String message);
}
