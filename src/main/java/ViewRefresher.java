/**
 * Refreshes the views that show entries after a copy (removed false) or a delete (removed true).
 */
public interface ViewRefresher {

    void refresh(FileEntry[] entries, boolean removed, UiCommand task);
}
