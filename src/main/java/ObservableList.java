/**
 * An indexed list of items with size and capacity, removal by index, and registration of two
 * listener types.
 */
public interface ObservableList {
    
    public Object getItem(int index);

    public int size();

    public int capacity();

    public void removeAt(int index);

    public void addListener(CoordinateListener listener);

    public void removeListener(CoordinateListener listener);

    public void addObserver(CommandListener observer);

    public void removeObserver(CommandListener observer);

    public void add(Object item);
}
