/**
 * Shows a directory listing that a task has read, on the UI thread.
 */
class DirectoryListingUpdate implements Runnable {

    private final SettingsTask task;

    private final FileEntry directory;

    private final FileEntry[] entries;

    DirectoryListingUpdate(SettingsTask task, FileEntry directory, FileEntry[] entries) {
        this.task = task;
        this.directory = directory;
        this.entries = entries;
    }

    public void run() {
        // Runs on the UI thread, so the owner's selection is changed only there.
        SettingsTask.getOwner(this.task).setSelection(this.directory, this.entries);
    }
}
