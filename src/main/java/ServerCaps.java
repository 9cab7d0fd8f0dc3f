/**
 * What the remote side of a terminal offers: window size changes and cloning into a file browser.
 */
public interface ServerCaps {

    /**
     * Gives the new size both as columns and rows and as width and height.
     */
    public void resize(int columns, int rows, int width, int height) throws java.io.IOException;

    public boolean supportsClone();
}
