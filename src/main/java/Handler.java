/**
 * Gets both elements of an element pair, so that work can run on its own thread.
 */
public interface Handler {

    /**
     * Both nodes of the pair arrive in one call. data is handed through unchanged.
     */
    public void process(XmlNode first, XmlNode second, Object data);
}
