/**
 * Supplies storage to the application.
 */
public interface StorageProvider {
}
