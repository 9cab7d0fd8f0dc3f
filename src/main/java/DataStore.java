/**
 * A loaded key/value store as the settings and the logs use it (RecordStoreCache keeps one in
 * RMS).
 */
public interface DataStore {
    Object get(String key);

    void put(String key, Object value);

    /** Reads the whole store into memory. */
    void load();

    /**
     * Tells whether load has already read the store, so a caller can avoid reading it twice.
     */
    boolean isLoaded();

    /** Writes pending changes now. */
    void save();

    /** Writes pending changes in the background. */
    void flush();

    /** Sets the cipher of the values; all values are written again with it. */
    void setCrypter(Crypter crypter);
}
