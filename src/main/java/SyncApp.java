/**
 * Options of the application that decide which settings entries are offered.
 */
public interface SyncApp {
    /**
     * When false, the extra settings entries are not offered.
     */
    boolean hasExtraOptions();

    boolean hasAdvancedOptions();
}
