import java.lang.ref.WeakReference;

/**
 * Device services the widgets use: weak references for caches, text direction and the display
 * size.
 */
public class Platform {
    /**
     * Created on first use; getInstance is synchronized so two threads cannot create two
     * instances.
     */
    private static Platform instance = null;

    protected Platform() {
    }

    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    /** Wraps a value so a cache does not keep it from being collected. */
    public Object createWeakRef(Object value) {
        return new WeakReference(value);
    }

    /** The value behind a reference from createWeakRef, or null when it was collected. */
    public Object getWeakRefTarget(Object ref) {
        if (ref == null) {
            return null;
        }
        // ref must come from createWeakRef; any other type throws ClassCastException.
        return ((WeakReference) ref).get();
    }

    /** No bidi reordering on this platform. */
    public boolean isBidiEnabled() {
        return false;
    }

    public boolean isRtl(char c) {
        // Right-to-left script blocks: Hebrew through Thaana, then the Hebrew and Arabic
        // presentation forms. This answers even though bidi reordering is off.
        return (c >= 0x590 && c <= 0x7BF) || (c >= 0xFB1D && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF);
    }

    public String toVisualOrder(String text) {
        // Text stays in logical order, matching isBidiEnabled returning false.
        return text;
    }

    public int getDisplayWidth() {
        // Asked of the device on every call, not cached.
        return Device.getInstance().getDisplayWidth();
    }

    public int getDisplayHeight() {
        return Device.getInstance().getDisplayHeight();
    }

    /** As createWeakRef (callers also knew this as ReferenceCache). */
    public Object createReference(Object value) {
        return createWeakRef(value);
    }

    /** As getWeakRefTarget. */
    public Object extractReference(Object ref) {
        return getWeakRefTarget(ref);
    }
}
