import java.util.Vector;

/**
 * Collects the entries that a copy or delete has handled, so that the views showing them can be
 * refreshed afterwards.
 */
public class FileListener {

    /**
     * Both callbacks append here, so an entry that is copied and then deleted is kept twice.
     */
    private final Vector entries = new Vector();

    public synchronized void fileCopied(FileEntry entry) {
        this.entries.addElement(entry);
    }

    public synchronized void onFileDeleted(FileEntry entry) {
        this.entries.addElement(entry);
    }

    /**
     * The entries recorded so far, in the order they were handled.
     */
    public synchronized FileEntry[] getEntries() {
        // The array is sized and filled under one lock, so an entry added meanwhile cannot overrun
        // it or leave nulls.
        FileEntry[] result = new FileEntry[this.entries.size()];
        this.entries.copyInto(result);
        return result;
    }

    public FileEntry[] getFiles() {
        return getEntries();
    }
}
