/**
 * The sync window that owns a sync profile form.
 */
public interface Controller {
}
