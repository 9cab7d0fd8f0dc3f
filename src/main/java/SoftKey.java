/**
 * A soft key command of a window (a flat tool item shown on the soft key bar).
 */
public class SoftKey extends ToolItem {

    public SoftKey(String label) {
        super(label);
    }

    /**
     * Both constructors pass straight through to ToolItem.
     */
    public SoftKey(String label, Bitmap icon) {
        super(label, icon);
    }
}
