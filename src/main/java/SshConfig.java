/*
 * Builds the SSH algorithm settings for one connection from a bookmark's option flags and keeps a
 * list of key plugins. The constructor first stores fixed defaults through initDefaults. It then
 * replaces the compression entries and adds cipher lists chosen by the flags. getProperty reads
 * the resulting table, and getPlugins returns an array snapshot of the plugins added so far.
 */
import java.util.Hashtable;

public class SshConfig {

    private Client owner = null;

    private ObjectList plugins = new ObjectList();

    private Bookmark settings = null;

    private Hashtable properties = new Hashtable();

    private static final Logger logger = Logger.getLogger(SshConfig.class);

    public SshConfig(UserPrompt prompter, Bookmark settings, Client owner) {
        this.settings = settings;
        this.owner = owner;
        // The defaults must be stored first, because the compression entries put below overwrite
        // the default "none" values under the same keys.
        this.initDefaults();

        /** Initialize compression and cipher settings */
        if(settings.getProperty(Bookmark.KEY_OPT1).equals("1")) {
            properties.put("compression.s2c", "zlib@openssh.com,zlib,none");
            properties.put("compression.c2s", "zlib@openssh.com,zlib,none");
        } else {
            properties.put("compression.s2c", "none");
            properties.put("compression.c2s", "none");
        }

        // The cipher list is comma-separated in preference order. Every enabled CTR mode comes
        // before any CBC mode, and each group follows flag order OPT3, OPT4, OPT5, OPT2, OPT6. For
        // example, with only OPT3 and OPT6 set it becomes
        // "aes128-ctr,3des-ctr,aes128-cbc,3des-cbc". With no flag set it stays empty.
        String crs = "";

        if(settings.getProperty(Bookmark.KEY_OPT3).equals("1")) {
            // A separator is added only after an earlier entry, so the list never starts with a
            // comma.
            if(crs.length() > 0) crs += ",";
            crs += "aes128-ctr";
        }

        if(settings.getProperty(Bookmark.KEY_OPT4).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "aes192-ctr";
        }

        if(settings.getProperty(Bookmark.KEY_OPT5).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "aes256-ctr";
        }

        if(settings.getProperty(Bookmark.KEY_OPT2).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "blowfish-ctr";
        }

        if(settings.getProperty(Bookmark.KEY_OPT6).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "3des-ctr";
        }

        if(settings.getProperty(Bookmark.KEY_OPT3).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "aes128-cbc";
        }

        if(settings.getProperty(Bookmark.KEY_OPT4).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "aes192-cbc";
        }

        if(settings.getProperty(Bookmark.KEY_OPT5).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "aes256-cbc";
        }

        if(settings.getProperty(Bookmark.KEY_OPT2).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "blowfish-cbc";
        }

        if(settings.getProperty(Bookmark.KEY_OPT6).equals("1")) {
            if(crs.length() > 0) crs += ",";
            crs += "3des-cbc";
        }

        // Both directions get the same cipher list.
        properties.put("cipher.s2c", crs);
        properties.put("cipher.c2s", crs);

        /** Initialize key plugin */
        SshKey plugin = SettingsStore.app.getFactory().loadIdentity(settings);

        // A null identity adds no plugin.
        if(plugin != null) this.addPlugin(plugin);
    }

    private void initDefaults() {
        properties.put("kex", "diffie-hellman-group1-sha1,diffie-hellman-group-exchange-sha1");
        properties.put("server_host_key", "ssh-rsa,ssh-dss");
        properties.put("mac.s2c", "hmac-md5,hmac-md5-96,hmac-sha1,hmac-sha1-96");
        properties.put("mac.c2s", "hmac-md5,hmac-md5-96,hmac-sha1,hmac-sha1-96");
        properties.put("compression.s2c", "none");
        properties.put("compression.c2s", "none");
        properties.put("lang.s2c", "");
        properties.put("lang.c2s", "");
        properties.put("compression_level", "6");
        properties.put("StrictHostKeyChecking", "ask");
        properties.put("HashKnownHosts", "no");
    }

    public Client getOwner() {
        return owner;
    }

    public void addPlugin(SshKey plugin) {
        // Locking on the list makes the contains check and the add one step relative to getPlugins
        // and other addPlugin calls.
        synchronized(plugins) {
            if(!plugins.contains(plugin)) {
                plugins.add(plugin);
            }
        }
    }

    public SshKey[] getPlugins() {
        synchronized(plugins) {
            // The array is sized and filled under the same lock, so its length matches the copied
            // contents.
            SshKey[] r = new SshKey[plugins.getSize()];

            plugins.toArray(r);

            return r;
        }
    }

    String getProperty(String key) {
        // Keys never put return null.
        return (String)properties.get(key);
    }
}
