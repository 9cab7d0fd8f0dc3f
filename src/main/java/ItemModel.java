/**
 * Describes labelled items with a selected index, item access by group and index, and registration
 * of CoordinateListener listeners.
 */
public interface ItemModel {

    int getCount();

    int getSelectedIndex();

    String getLabel(int index);

    boolean isSelectable(int group, int index);

    Object getItem(int group, int item);

    void setItem(int group, int item, Object itemImage);

    void addListener(CoordinateListener listener);
    void removeListener(CoordinateListener listener);

}
