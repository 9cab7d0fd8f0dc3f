import java.io.IOException;

/**
 * One record of the sync database: a 16-byte key (MD5 of endpoint and path) and the time of the
 * last transfer, 24 bytes when stored.
 */
public class SyncEntry {
    private final byte[] key = new byte[16];
    private final long timestamp;

    /** Parses the record at pos. */
    public SyncEntry(byte[] data, int pos) {
        // Needs 16 key bytes followed by 8 time bytes.
        if (pos + 24 > data.length) {
            throw new IllegalArgumentException("truncated sync record");
        }
        System.arraycopy(data, pos, key, 0, 16);
        long t = 0;
        for (int i = 0; i < 8; i++) {
            // Big-endian: time bytes ending 01 00 give 256.
            t = (t << 8) | (data[pos + 16 + i] & 0xFF);
        }
        timestamp = t;
    }

    /** Makes the record for a raw key (hashed to 16 bytes) and a time. */
    public SyncEntry(byte[] rawKey, long timestamp) {
        // The raw key is hashed, so equal raw keys give equal records.
        Md5Digest md5 = new Md5Digest();
        md5.update(rawKey, 0, rawKey.length);
        md5.doFinal(key, 0);
        this.timestamp = timestamp;
    }

    /**
     * Returns the record's own array; changing it changes the record.
     */
    static byte[] getKeyBytes(SyncEntry e) {
        return e.key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void writeTo(ByteBuilder out) throws IOException {
        out.write(key);
        // High byte first, matching the parsing constructor.
        for (int i = 7; i >= 0; i--) {
            out.write((int) (timestamp >>> (i * 8)) & 0xFF);
        }
    }

    /** Same key bytes; the time does not count. */
    public boolean equals(Object o) {
        if (!(o instanceof SyncEntry)) {
            return false;
        }
        byte[] other = ((SyncEntry) o).key;
        for (int i = 0; i < 16; i++) {
            if (key[i] != other[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Uses the first four key bytes only, consistent with equals, which ignores the time.
        return ((key[0] & 0xFF) << 24) | ((key[1] & 0xFF) << 16) | ((key[2] & 0xFF) << 8) | (key[3] & 0xFF);
    }
}
