import java.io.InputStream;

/**
 * Plays a remote file while it is read, instead of caching it first.
 */
public interface MediaStreamer {

    /**
     * Starts playing the named stream of the given length.
     */
    void start(String name, InputStream input, int length);

    void stop();
}
