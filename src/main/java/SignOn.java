import java.util.Hashtable;
import java.util.Vector;

/**
 * A sync profile: a named copy/move/mirror job from a source bookmark (primary server) to a
 * target bookmark (secondary server) with an optional file filter, autostart, confirmations and a
 * repeat interval. The profiles are kept by name. Each profile keeps its sync database (the times
 * of the last transfers) in a record store of its own, under the profile's name.
 */
public class SignOn implements SyncStore {
    /**
     * Keyed by getName() at the time of store or load; setName alone does not move an entry to the
     * new key.
     */
    private static final Hashtable profiles = new Hashtable();

    /** Record store of the sync databases, one entry per profile name. */
    private static final String DATABASE_STORE = "pssync";

    /**
     * Created and loaded on first use by getDatabases.
     */
    private static RecordStoreCache databases = null;

    private String name = "";
    private int transferMode = 0;
    private String primaryServer = "";
    private String secondaryServer = "";
    private String filter = "";
    private boolean active = false;
    private boolean overwrite = false;
    private boolean deleteEnabled = false;
    private int interval = 0;

    public SignOn() {
    }

    /** Settings key of the stored profiles: a table of name to profile table. */
    private static final String STORE_KEY = "_39";

    /** Builds a profile from its stored table (see toTable). */
    public SignOn(Hashtable table) {
        // Missing keys read as "" and unparsable numbers as 0, so a partial table still builds a
        // profile, in copy mode and inactive.
        name = text(table, "name");
        primaryServer = text(table, "source");
        secondaryServer = text(table, "target");
        filter = text(table, "filter");
        transferMode = number(table, "mode");
        // Only "1" turns a flag on; any other text reads as off.
        active = number(table, "auto") == 1;
        overwrite = number(table, "overwrite") == 1;
        deleteEnabled = number(table, "delete") == 1;
        interval = number(table, "interval");
    }

    /** The profile as a table of strings, as the settings store and the export keep it. */
    public Hashtable toTable() {
        Hashtable table = new Hashtable();
        table.put("name", name);
        table.put("source", primaryServer);
        table.put("target", secondaryServer);
        table.put("filter", filter);
        // Numbers are kept as decimal text, e.g. mirror mode 2 as "2", and read back by number().
        table.put("mode", "" + transferMode);
        table.put("auto", active ? "1" : "0");
        table.put("overwrite", overwrite ? "1" : "0");
        table.put("delete", deleteEnabled ? "1" : "0");
        table.put("interval", "" + interval);
        return table;
    }

    private static String text(Hashtable table, String key) {
        Object v = table.get(key);
        // A stored value that is not a String throws ClassCastException.
        return v == null ? "" : (String) v;
    }

    private static int number(Hashtable table, String key) {
        try {
            return Integer.parseInt(text(table, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the stored profiles ----

    public static String[] listNames() {
        // Hashtable's own methods lock on the table, so this block also holds off store and remove
        // while the keys are copied.
        synchronized (profiles) {
            String[] names = new String[profiles.size()];
            int i = 0;
            for (java.util.Enumeration e = profiles.keys(); e.hasMoreElements();) {
                names[i++] = (String) e.nextElement();
            }
            ByteUtil.sortStrings(names);
            return names;
        }
    }

    public static String[] getNames() {
        return listNames();
    }

    public static SignOn find(String name) {
        // Hashtable.get(null) would throw NullPointerException.
        if (name == null) {
            return null;
        }
        return (SignOn) profiles.get(name);
    }

    public static SignOn findByName(String name) {
        return find(name);
    }

    /** Adds or replaces the profile under its name; saves when asked. */
    public static void store(SignOn profile, boolean save, boolean flush) {
        // Replaces any profile of the same name; a null name throws NullPointerException.
        profiles.put(profile.getName(), profile);
        if (save) {
            saveAll(flush);
        }
    }

    /** Removes the profile and its sync database; saves when asked. */
    public static void remove(String name, boolean save) {
        profiles.remove(name);
        // The database is dropped and written at once, even when save is false.
        getDatabases().put(name, null);
        getDatabases().save();
        if (save) {
            saveAll(false);
        }
    }

    /** Reads the stored profiles from the settings. */
    public static void load() {
        Hashtable stored = (Hashtable) SettingsStore.getValue(STORE_KEY);
        synchronized (profiles) {
            profiles.clear();
            if (stored != null) {
                // The outer table's keys are not used; each profile is keyed by the "name" in its
                // own table.
                for (java.util.Enumeration e = stored.elements(); e.hasMoreElements();) {
                    SignOn profile = new SignOn((Hashtable) e.nextElement());
                    profiles.put(profile.getName(), profile);
                }
            }
        }
    }

    /** Writes all profiles to the settings, at once or in the background (flush). */
    public static void saveAll(boolean flush) {
        Hashtable stored = new Hashtable();
        // The snapshot is taken under the lock; the settings are written outside it.
        synchronized (profiles) {
            for (java.util.Enumeration e = profiles.elements(); e.hasMoreElements();) {
                SignOn profile = (SignOn) e.nextElement();
                stored.put(profile.getName(), profile.toTable());
            }
        }
        SettingsStore.putTable(STORE_KEY, stored);
        // Without an open store the table is only set in SettingsStore, not written.
        if (SettingsStore.getStore() == null) {
            return;
        }
        if (flush) {
            SettingsStore.getStore().flush();
        } else {
            SettingsStore.getStore().save();
        }
    }

    // ---- the sync database of this profile ----

    private static synchronized RecordStoreCache getDatabases() {
        // Static and synchronized, so only one cache is ever created and loaded.
        if (databases == null) {
            databases = new RecordStoreCache(DATABASE_STORE, null);
            databases.load();
        }
        return databases;
    }

    public byte[] read() {
        // Keyed by the current name: after setName the data kept under the earlier name is no
        // longer found.
        return (byte[]) getDatabases().get(name);
    }

    public void write(byte[] data) {
        // Only put in the cache; commit writes it out.
        getDatabases().put(name, data);
    }

    /** Writes the database at once, or in the background when autosave is off. */
    public void commit(boolean autosave) {
        if (autosave) {
            getDatabases().save();
        } else {
            getDatabases().flush();
        }
    }

    /**
     * Runs the profile once: source bookmark to target bookmark (each in its base directory)
     * through FileCopier's sync, with this profile's mode, confirmations and filter.
     *
     * @return the result text of the sync
     */
    public String synchronize(UserPrompt p) throws ConnectionException {
        Bookmark source = Bookmark.find(primaryServer);
        if (source == null) {
            throw new ConnectionException(Messages.getInstance().get(113) + primaryServer);
        }
        Bookmark target = Bookmark.find(secondaryServer);
        if (target == null) {
            throw new ConnectionException(Messages.getInstance().get(113) + secondaryServer);
        }
        MainApp app = (MainApp) SettingsStore.app;
        CopyOptions options = new CopyOptions(transferMode);
        options.setConfirmOverwrite(overwrite);
        options.setConfirmDelete(deleteEnabled);
        FileFilter fileFilter = null;
        FileFilter[] all = FileFilter.getAll();
        // No break: with duplicate filter names the last match wins; no match leaves fileFilter
        // null.
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(filter)) {
                fileFilter = all[i];
            }
        }
        return new FileCopier().syncLocations(app.lookupService(source), app.lookupService(target),
                options, null, this, fileFilter, 0, true, null, null, p);
    }

    // ---- fields ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(String name) {
        primaryServer = name;
    }

    public String getSecondaryServer() {
        return secondaryServer;
    }

    public void setSecondaryServer(String name) {
        secondaryServer = name;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /** Copy (0), move (1) or mirror (2). */
    public int getTransferMode() {
        return transferMode;
    }

    public int getTransferModeIndex() {
        return transferMode;
    }

    /** Sets the mode by its name (CopyOptions.getName). */
    public void setTransferMode(String modeName) {
        // Covers the three modes 0 to 2; an unknown name leaves the mode unchanged.
        for (int i = 0; i < 3; i++) {
            if (CopyOptions.getName(i).equals(modeName)) {
                transferMode = i;
                return;
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    // ---- positions in the form's choice lists ("NONE" first, then the sorted names) ----

    public int getSourceIndex() {
        // Position 0 is "NONE"; a name at array index i is at position i + 1, e.g. "b" in {"a",
        // "b"} gives 2, "" or an unknown name gives 0.
        return indexIn(bookmarkNames(), primaryServer);
    }

    public void setSourceIndex(int index) {
        primaryServer = nameAt(bookmarkNames(), index);
    }

    public int getTargetIndex() {
        return indexIn(bookmarkNames(), secondaryServer);
    }

    public void setTargetIndex(int index) {
        secondaryServer = nameAt(bookmarkNames(), index);
    }

    public int getPresetIndex() {
        return indexIn(filterNames(), filter);
    }

    public void setPresetIndex(int index) {
        filter = nameAt(filterNames(), index);
    }

    /** The form's bookmark choices: file system bookmarks, terminals left out. */
    private static String[] bookmarkNames() {
        // Terminal bookmarks are excluded, so only file system bookmarks can be sync ends.
        String[] names = Bookmark.listNames(new Byte[] { Bookmark.TYPE_SSH_TERMINAL, Bookmark.TYPE_TELNET });
        ByteUtil.sortStrings(names);
        return names;
    }

    private static String[] filterNames() {
        FileFilter[] all = FileFilter.getAll();
        Vector v = new Vector();
        // A null from getAll gives an empty list here.
        for (int i = 0; all != null && i < all.length; i++) {
            v.addElement(all[i].getName());
        }
        String[] names = new String[v.size()];
        v.copyInto(names);
        return names;
    }

    private static int indexIn(String[] names, String value) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String nameAt(String[] names, int index) {
        // Position 0 and any out-of-range position give "", the "NONE" choice.
        if (index <= 0 || index > names.length) {
            return "";
        }
        return names[index - 1];
    }
}
