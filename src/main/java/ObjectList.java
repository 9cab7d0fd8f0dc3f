/**
 * Growable list of objects (a small Vector without synchronization).
 */
public class ObjectList {
    private Object[] items;
    private int size = 0;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        // A capacity of zero or less becomes 1, so the doubling in add always grows the array.
        items = new Object[capacity > 0 ? capacity : 1];
    }

    public void add(Object o) {
        if (size == items.length) {
            // Growth to twice the length plus one keeps appends amortised constant, for example 10
            // slots growing to 21.
            Object[] n = new Object[items.length * 2 + 1];
            System.arraycopy(items, 0, n, 0, size);
            items = n;
        }
        items[size++] = o;
    }

    public Object get(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    public int getSize() {
        return size;
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Slots are set to null so the list no longer holds references to the cleared objects.
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    public int indexOf(Object o) {
        for (int i = 0; i < size; i++) {
            // A null argument matches a null element; any other argument is compared with equals,
            // not identity.
            if (o == null ? items[i] == null : o.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    public Object removeAt(int index) {
        Object old = get(index);
        // Later elements shift left one place, and the freed last slot is set to null.
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return old;
    }

    public boolean removeElement(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        removeAt(i);
        return true;
    }

    /** Copies the elements into the given array, which must be large enough. */
    public Object[] toArray(Object[] target) {
        System.arraycopy(items, 0, target, 0, size);
        return target;
    }

    /**
     * The list's own element array, exactly getSize() long: sorting it in place reorders the
     * list.
     */
    public Object[] getElements() {
        // The backing array is trimmed to size and becomes the list's own storage; after a later
        // add reallocates it, the returned array no longer reflects the list.
        if (items.length != size) {
            Object[] n = new Object[size];
            System.arraycopy(items, 0, n, 0, size);
            items = n;
        }
        return items;
    }
}
