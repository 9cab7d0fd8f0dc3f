/**
 * Told which item was chosen in a popup list.
 */
public interface SelectionCallback {

    /**
     * index is the position chosen within list.
     */
    public void onSelection(ListComponent list, int index);
}
