import java.util.Vector;

/**
 * The known hosts list, kept in the key store of PluginFactory in the known_hosts text form:
 * one "hosts type base64-key" line per entry. Hosts in the hashed "|1|salt|hash" form become
 * HmacSignedString entries.
 */
public class KnownHostsStore implements Client {

    private static final Logger log = Logger.getLogger(KnownHostsStore.class);

    /** Results of check. */
    static final int UNKNOWN = 0;

    static final int KNOWN = 1;

    static final int CHANGED = 2;

    private Vector entries = null;

    /** The stored line of each entry, so that the list is written back unchanged. */
    private Vector lines = null;

    private HmacMac hmac = null;

    /**
     * The keyed SHA-1 hash that hashed host names are checked with, made on first use and shared
     * by all entries of the store.
     */
    static synchronized DataSink getHmac(KnownHostsStore store) {
        if (store.hmac == null) {
            store.hmac = new HmacMac(1);
        }
        return store.hmac;
    }

    private static PluginFactory getFactory() {
        return SettingsStore.app.getFactory();
    }

    /**
     * Reads the stored list once; lines that cannot be parsed are logged and skipped.
     */
    private synchronized void load() {
        // Loaded once per store; later changes to the factory's list are not seen.
        if (entries != null) {
            return;
        }
        entries = new Vector();
        lines = new Vector();
        byte[] data = getFactory().getKnownHosts();
        String text = ByteUtil.decodeLatin1(data, 0, data.length);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim also drops a carriage return before the newline.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            try {
                // Lines for which parseLine returns null (fewer than three fields, or a type other
                // than ssh-dss or ssh-rsa) are in neither vector, so the next save leaves them
                // out.
                KnownHostEntry entry = parseLine(line);
                if (entry != null) {
                    entries.addElement(entry);
                    // entries and lines stay in step index for index; every removal must take the
                    // same index from both.
                    lines.addElement(line);
                }
            } catch (Exception e) {
                log.warnCause("invalid known hosts line", e);
            }
        }
    }

    private KnownHostEntry parseLine(String line) throws BaseException {
        String[] parts = ByteUtil.split(line, ' ');
        if (parts.length < 3) {
            return null;
        }
        int type;
        if (parts[1].equals("ssh-dss")) {
            type = KnownHostEntry.TYPE_DSS;
        } else if (parts[1].equals("ssh-rsa")) {
            type = KnownHostEntry.TYPE_RSA;
        } else {
            return null;
        }
        byte[] key = ByteUtil.decodeBase64(parts[2]);
        if (parts[0].startsWith("|1|")) {
            return new HmacSignedString(this, parts[0], type, key);
        }
        return new KnownHostEntry(parts[0], type, key);
    }

    private void save() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            sb.append((String) lines.elementAt(i)).append('\n');
        }
        getFactory().setKnownHosts(ByteUtil.encodeLatin1(sb.toString()));
    }

    public synchronized KnownHostEntry[] getEntries() {
        load();
        KnownHostEntry[] result = new KnownHostEntry[entries.size()];
        entries.copyInto(result);
        return result;
    }

    /**
     * Removes every entry of host with this type and key, then stores the list.
     */
    public synchronized void removeEntry(String host, String type, byte[] key) {
        load();
        boolean changed = false;
        // Counting down keeps removals from shifting the entries still to be visited.
        for (int i = entries.size() - 1; i >= 0; i--) {
            KnownHostEntry e = (KnownHostEntry) entries.elementAt(i);
            // The host must equal the stored pattern exactly; names inside a list are not matched
            // one by one.
            if (e.getHost().equals(host) && e.getKeyType().equals(type)
                    && ByteUtil.areEqual(e.getKeyBlob(), key)) {
                entries.removeElementAt(i);
                lines.removeElementAt(i);
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    /**
     * KNOWN when an entry of host holds this key, CHANGED when entries of host of this type hold
     * only other keys, else UNKNOWN.
     */
    synchronized int check(String host, String type, byte[] key) {
        load();
        int state = UNKNOWN;
        for (int i = 0; i < entries.size(); i++) {
            KnownHostEntry e = (KnownHostEntry) entries.elementAt(i);
            // Only entries of the same key type count; a host known only by another type is
            // UNKNOWN.
            if (e.getKeyType().equals(type) && e.verify(host)) {
                if (ByteUtil.areEqual(e.getKeyBlob(), key)) {
                    // A matching key wins even after a mismatch was seen.
                    return KNOWN;
                }
                state = CHANGED;
            }
        }
        return state;
    }

    /**
     * Stores the key for host, in place of the keys of this type it had, then saves the list.
     */
    synchronized void addEntry(String host, String type, byte[] key) {
        load();
        for (int i = entries.size() - 1; i >= 0; i--) {
            KnownHostEntry e = (KnownHostEntry) entries.elementAt(i);
            // An entry that lists host among other names is removed whole, so those names lose
            // this key too.
            if (e.getKeyType().equals(type) && e.verify(host)) {
                entries.removeElementAt(i);
                lines.removeElementAt(i);
            }
        }
        String line = host + " " + type + " " + ByteUtil.encodeBase64(key);
        try {
            // On a parse failure nothing is added, but the save below still stores the removals.
            entries.addElement(parseLine(line));
            lines.addElement(line);
        } catch (BaseException e) {
            log.warnCause("invalid host key", e);
        }
        save();
    }

    /**
     * The fingerprints of a key blob, MD5 and SHA-1, each in hex and in bubble babble.
     */
    static String describeKey(byte[] key) {
        byte[] md5 = digest(0, key);
        byte[] sha1 = digest(1, key);
        Messages m = Messages.getInstance();
        return m.getText(179) + ": " + ByteUtil.toHex(md5, ':') + "\n"
                + m.getText(180) + ": " + bubbleBabble(md5) + "\n"
                + m.getText(181) + ": " + ByteUtil.toHex(sha1, ':') + "\n"
                + m.getText(182) + ": " + bubbleBabble(sha1);
    }

    private static byte[] digest(int type, byte[] data) {
        ByteBuffer d = new ByteBuffer(type);
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    /**
     * The bubble babble encoding of a digest, as ssh-keygen -B prints it.
     */
    static String bubbleBabble(byte[] data) {
        String vowels = "aeiouy";
        String consonants = "bcdfghklmnprstvzx";
        StringBuffer sb = new StringBuffer("x");
        int seed = 1;
        // One round per byte pair plus one: 16 bytes give 9 rounds, 20 give 11, an empty array 1,
        // which yields "xexax".
        int rounds = data.length / 2 + 1;
        for (int i = 0; i < rounds; i++) {
            // The last round codes a lone final byte when the length is odd, else closes with the
            // seed.
            if (i + 1 < rounds || data.length % 2 != 0) {
                int b1 = data[2 * i] & 0xff;
                sb.append(vowels.charAt((((b1 >> 6) & 3) + seed) % 6));
                sb.append(consonants.charAt((b1 >> 2) & 15));
                sb.append(vowels.charAt(((b1 & 3) + seed / 6) % 6));
                if (i + 1 < rounds) {
                    int b2 = data[2 * i + 1] & 0xff;
                    sb.append(consonants.charAt((b2 >> 4) & 15));
                    sb.append('-');
                    sb.append(consonants.charAt(b2 & 15));
                    // The seed stays below 36, so seed / 6 is at most 5 and indexes the vowels.
                    seed = (seed * 5 + b1 * 7 + b2) % 36;
                }
            } else {
                sb.append(vowels.charAt(seed % 6));
                sb.append('x');
                sb.append(vowels.charAt(seed / 6));
            }
        }
        sb.append('x');
        return sb.toString();
    }
}
