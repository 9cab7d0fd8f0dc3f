/**
 * Told about changes of the licence state.
 */
public interface LicenseListener {
}
