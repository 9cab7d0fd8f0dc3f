/**
 * Base of the sync database: keeps its records sorted by a comparator of its own.
 */
public abstract class SyncBase {

    /** True if a sorts before b. */
    public abstract boolean isLess(Object a, Object b);

    /** Sorts the array in place (stable insertion sort; the lists are nearly sorted). */
    protected void sort(Object[] items) {
        for (int i = 1; i < items.length; i++) {
            Object x = items[i];
            int j = i - 1;
            // The strict comparison stops at an equal item, so equal items keep their order.
            while (j >= 0 && isLess(x, items[j])) {
                items[j + 1] = items[j];
                j--;
            }
            items[j + 1] = x;
        }
    }
}
