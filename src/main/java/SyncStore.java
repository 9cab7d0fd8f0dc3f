/**
 * Where the sync database keeps its (compressed) bytes.
 */
public interface SyncStore {
    /** The stored bytes, or null when nothing is stored yet. */
    byte[] read();

    /**
     * data is the whole database in the compressed form that read returns.
     */
    void write(byte[] data);

    void commit(boolean autosave);
}
