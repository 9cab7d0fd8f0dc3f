/**
 * A stream that can be told that reading ends (see WrapperInputStream).
 */
public interface Finishable {

    /**
     * Passing true tells the stream that reading has ended.
     */
    public void setFinished(boolean finished);
}
