import java.util.Hashtable;
import java.util.Vector;

/**
 * A sync profile: a named copy/move/mirror job from a source bookmark (primary server) to a
 * target bookmark (secondary server) with an optional file filter, autostart, confirmations and a
 * repeat interval. The profiles are kept by name.
 */
public class SignOn {
    private static final Hashtable profiles = new Hashtable();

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

    /** Builds a profile from its stored table (see toTable). */
    public SignOn(Hashtable table) {
        throw new RuntimeException("GAP: SignOn.<init>(Hashtable)");
    }

    public Hashtable toTable() {
        throw new RuntimeException("GAP: SignOn.toTable");
    }

    // ---- the stored profiles ----

    public static String[] listNames() {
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
        profiles.put(profile.getName(), profile);
        if (save) {
            saveAll(flush);
        }
    }

    public static void saveAll(boolean flush) {
        throw new RuntimeException("GAP: SignOn.saveAll");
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
        return indexIn(localBookmarkNames(), primaryServer);
    }

    public void setSourceIndex(int index) {
        primaryServer = nameAt(localBookmarkNames(), index);
    }

    public int getTargetIndex() {
        return indexIn(localBookmarkNames(), secondaryServer);
    }

    public void setTargetIndex(int index) {
        secondaryServer = nameAt(localBookmarkNames(), index);
    }

    public int getPresetIndex() {
        return indexIn(filterNames(), filter);
    }

    public void setPresetIndex(int index) {
        filter = nameAt(filterNames(), index);
    }

    private static String[] localBookmarkNames() {
        String[] names = Bookmark.listNames(new Byte[] { Bookmark.TYPE_MOBILE });
        ByteUtil.sortStrings(names);
        return names;
    }

    private static String[] filterNames() {
        FileFilter[] all = FileFilter.getAll();
        Vector v = new Vector();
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
        if (index <= 0 || index > names.length) {
            return "";
        }
        return names[index - 1];
    }
}
