/**
 * Store of known host keys: SshConfig keeps it as the owner that checks host keys, and the
 * settings list its entries and remove them.
 */
public interface Client {

    KnownHostEntry[] getEntries();

    /**
     * The entry is given by its host, key type and key bytes together.
     */
    void removeEntry(String host, String type, byte[] key);
}
