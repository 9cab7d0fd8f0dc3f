/**
 * Receives a pair of ints from the toolkit: a selection change (old and new index), a data
 * change (type and index), a size change or a move.
 */
public interface CommandListener {
    /**
     * What the two ints mean depends on the caller; ChoiceList passes the old index, then the new
     * one.
     */
    void onCommand(int first, int second);
}
