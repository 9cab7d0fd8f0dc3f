import java.util.Vector;

/**
 * The known hosts list, kept in the key store of PluginFactory in the known_hosts text form:
 * one "hosts type base64-key" line per entry. Hosts in the hashed "|1|salt|hash" form become
 * HmacSignedString entries.
 */
public class KnownHostsStore implements Client {

    private static final Logger log = Logger.getLogger(KnownHostsStore.class);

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
        return (PluginFactory) SettingsStore.app.getFactory();
    }

    /**
     * Reads the stored list once; lines that cannot be parsed are logged and skipped.
     */
    private synchronized void load() {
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
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            try {
                KnownHostEntry entry = parseLine(line);
                if (entry != null) {
                    entries.addElement(entry);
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
        for (int i = entries.size() - 1; i >= 0; i--) {
            KnownHostEntry e = (KnownHostEntry) entries.elementAt(i);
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
}
