/*
 * Matches file names against one filter's pattern and keeps the list of saved filters. A name is
 * tested either with a regular expression, compiled on first use and cached until the pattern or
 * the regex flag changes, or with space separated words that match as substrings or as wildcards.
 * The saved list is read from the settings on the first getFilters call and cached in a static
 * array. Each read returns a copy of that array, and setFilters replaces the cache and writes it
 * back as a table keyed by pattern.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A file name filter: a pattern (space separated words, or a regular expression), whether it is
 * inverted, and whether it applies to files and to directories. The list of saved filters is kept
 * in setting "_73" (pattern to flags).
 *
 * Callers read the four flags under several names, in the order of the filter form
 * ("Is Regex", "Invert Filter", "Files", "Directories"): regex = isRegex/isWholeWord/isFiles,
 * negated = isNegated/isDirectories, files = includesFiles/isLinks/isEnabled,
 * directories = includesDirectories/isHidden.
 */
public class FileFilter {

    private static final String STORE_KEY = "_73";

    /**
     * Null until the first getFilters call loads it; all reads and writes of it go through the
     * synchronized getFilters and setFilters.
     */
    private static FileFilter[] filters = null;

    private String pattern;

    private boolean regex;

    private boolean negated;

    private boolean files;

    private boolean directories = false;

    /**
     * Compiled regular expression, built lazily in matches; setPattern and setFiles (which sets
     * the regex flag) reset it to null so it is rebuilt.
     */
    private RegularExpression compiled = null;

    public FileFilter(String pattern, boolean regex, boolean negated, boolean files) {
        // A null pattern becomes empty, and an empty or blank word pattern matches every name.
        this.pattern = pattern == null ? "" : pattern;
        this.regex = regex;
        this.negated = negated;
        this.files = files;
    }

    // ------------------------------------------------------------------ properties

    public String getName() {
        return this.pattern;
    }

    public String getPattern() {
        return this.pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern == null ? "" : pattern;
        this.compiled = null;
    }

    public boolean isRegex() {
        return this.regex;
    }

    public boolean isWholeWord() {
        return this.regex;
    }

    public boolean isFiles() {
        return this.regex;
    }

    public void setFiles(boolean regex) {
        this.regex = regex;
        this.compiled = null;
    }

    public boolean isNegated() {
        return this.negated;
    }

    public boolean isDirectories() {
        return this.negated;
    }

    public void setDirectories(boolean negated) {
        this.negated = negated;
    }

    public boolean includesFiles() {
        return this.files;
    }

    public boolean isLinks() {
        return this.files;
    }

    public boolean isEnabled() {
        return this.files;
    }

    public void setLinks(boolean files) {
        this.files = files;
    }

    public boolean includesDirectories() {
        return this.directories;
    }

    public boolean isHidden() {
        return this.directories;
    }

    public void setHidden(boolean directories) {
        this.directories = directories;
    }

    public boolean equals(Object o) {
        // Equality and hash use the pattern alone, the same key the saved table uses, so two
        // filters with one pattern but different flags count as equal.
        return (o instanceof FileFilter) && ((FileFilter) o).pattern.equals(this.pattern);
    }

    public int hashCode() {
        return this.pattern.hashCode();
    }

    // ------------------------------------------------------------------ matching

    /**
     * 0: shown plain (the filter does not apply to this kind of entry), 1: hidden (no match),
     * 2: shown marked (match). The parent entry is always shown plain.
     */
    public int classify(FileEntry entry) {
        if (entry.isParent()) {
            return 0;
        }
        boolean dir = entry.isDirectoryLike();
        // A directory is tested only when the directories flag is set, and a file only when the
        // files flag is set; otherwise the filter does not apply and the entry is shown plain.
        if (dir ? !this.directories : !this.files) {
            return 0;
        }
        String name = entry.getShortName();
        // A trailing slash is dropped, so "docs/" is matched as "docs".
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        boolean match = matches(name);
        // Inversion comes after matching: with pattern "tmp" inverted, the name "tmp1" matches,
        // becomes false, and yields 1 (hidden).
        if (this.negated) {
            match = !match;
        }
        return match ? 2 : 1;
    }

    public int accept(FileEntry entry) {
        return classify(entry);
    }

    private boolean matches(String name) {
        if (this.regex) {
            if (this.compiled == null) {
                this.compiled = new RegularExpression(this.pattern);
            }
            return this.compiled.matches(name);
        }
        // any of the space separated words, case sensitive; a word with '*' (*.txt) is a
        // wildcard for the whole name
        String rest = this.pattern.trim();
        if (rest.length() == 0) {
            return true;
        }
        // Example: pattern "*.txt log" against "syslog.old": the wildcard word fails, then "log"
        // is found as a substring, so it matches.
        while (rest.length() > 0) {
            int pos = rest.indexOf(' ');
            String word = pos < 0 ? rest : rest.substring(0, pos);
            // Trimming the remainder skips runs of spaces, and the length check on a plain word
            // guards against an empty word.
            rest = pos < 0 ? "" : rest.substring(pos + 1).trim();
            if (word.indexOf('*') >= 0 ? glob(word, 0, name, 0)
                    : word.length() > 0 && name.indexOf(word) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive wildcard match in which every character but '*' must equal the name character,
     * case sensitive, and the whole name must be consumed. A '*' tries every split from n to the
     * end, including an empty one. For "*.txt" against "a.txt", the split at 0 fails on 'a' and
     * the split at 1 matches ".txt".
     */
    private static boolean glob(String word, int w, String name, int n) {
        if (w == word.length()) {
            return n == name.length();
        }
        if (word.charAt(w) == '*') {
            for (int i = n; i <= name.length(); i++) {
                if (glob(word, w + 1, name, i)) {
                    return true;
                }
            }
            return false;
        }
        return n < name.length() && word.charAt(w) == name.charAt(n) && glob(word, w + 1, name, n + 1);
    }

    // ------------------------------------------------------------------ the saved list

    public static synchronized FileFilter[] getFilters() {
        if (filters == null) {
            filters = load();
        }
        // Only the array is copied: callers can reorder or replace elements without touching the
        // cache, but they share the same FileFilter objects.
        FileFilter[] copy = new FileFilter[filters.length];
        System.arraycopy(filters, 0, copy, 0, filters.length);
        return copy;
    }

    public static FileFilter[] getAll() {
        return getFilters();
    }

    public static FileFilter[] getAllFilters() {
        return getFilters();
    }

    /**
     * Replaces the list and writes it to the settings.
     */
    public static synchronized void setFilters(FileFilter[] list) {
        filters = new FileFilter[list.length];
        System.arraycopy(list, 0, filters, 0, list.length);
        // Keyed by pattern, so a later filter with the same pattern replaces an earlier one in the
        // table, while the cached array still holds both.
        Hashtable table = new Hashtable(list.length + 1);
        for (int i = 0; i < list.length; i++) {
            table.put(list[i].pattern, new String[] {
                list[i].regex ? "1" : "0",
                list[i].negated ? "1" : "0",
                list[i].files ? "1" : "0",
                list[i].directories ? "1" : "0" });
        }
        // The table is stored in any case, but it is written out only when a settings store
        // exists.
        SettingsStore.putTable(STORE_KEY, table);
        if (SettingsStore.getStore() != null) {
            SettingsStore.getStore().save();
        }
    }

    public static void saveAll(FileFilter[] list) {
        setFilters(list);
    }

    private static FileFilter[] load() {
        Object value = SettingsStore.getValue(STORE_KEY);
        // A missing or non-table setting gives an empty list.
        if (!(value instanceof Hashtable)) {
            return new FileFilter[0];
        }
        Hashtable table = (Hashtable) value;
        FileFilter[] result = new FileFilter[table.size()];
        int n = 0;
        // The order follows Hashtable enumeration, not the order the list was saved in.
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String[] flags = (String[]) table.get(key);
            // Each flag is true only for the string "1". The fourth flag (directories) is set
            // through setHidden because the constructor takes only three.
            FileFilter f = new FileFilter(key, "1".equals(flags[0]), "1".equals(flags[1]),
                "1".equals(flags[2]));
            f.setHidden("1".equals(flags[3]));
            result[n++] = f;
        }
        return result;
    }
}
