/*
 * Sets up, once per class, a temporary directory registered as MicroEmulator's JSR-75 root, a
 * MainApp, and a settings store kept in a Hashtable. Before each test it empties the disk
 * directory and connects a fresh file system from lookupService, keeping its "c/" root entry.
 * Tests create files directly through java.io, then check listing, path resolution, directory
 * making, renaming, recursive delete, FileCopier's copies and overwrite answers, the 5120 byte
 * gate, resuming after a retryable break, and FileFilter's classification. FilesTabTest reuses
 * jsr75, clean, write, disk and Answers.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local file system (Mobile) over JSR-75, as a browser tab uses it: MicroEmulator's
 * FileConnection implementation is registered on a temporary root (root "c/" = dir/c), the
 * settings live in memory, and the file system comes from MainApp.lookupService like a
 * connect does. Unlicensed throughout: files stay under the 5120 byte gate.
 */
public class FilesLocalTest {

    /**
     * base is the fsRoot directory and disk is root "c" inside it. Both are static because
     * FilesTabTest reads them.
     */
    static File base;
    static File disk;
    static MainApp app;
    /**
     * Both are rebuilt before every test by connect.
     */
    AbstractFileSystem fs;
    FileEntry c;

    /** The settings store in memory instead of RMS. */
    static class MemoryStore implements DataStore {
        /**
         * load and save do nothing and isLoaded is always true, so settings never touch RMS.
         * setCrypter is ignored, so values stay unencrypted. Hashtable throws NullPointerException
         * on a null key or value.
         */
        final Hashtable values = new Hashtable();
        public Object get(String key) { return values.get(key); }
        public void put(String key, Object value) { values.put(key, value); }
        public void load() { }
        public boolean isLoaded() { return true; }
        public void save() { }
        public void flush() { }
        public void setCrypter(Crypter crypter) { }
    }

    /** Answers every overwrite question with a fixed choice and records the questions. */
    static class Answers implements UserPrompt {
        String answer;
        /**
         * Counts only askChoice calls; askInput returns the same answer without counting.
         */
        int asked = 0;
        Answers(String answer) { this.answer = answer; }
        public void showBusy() { }
        public void checkCancelled() { }
        public boolean isConfirmed() { return false; }
        public void setEnabledState(boolean enabled) { }
        public void showMessage(String message) { }
        public String askChoice(String title, String message, String[] choices, int def) {
            asked++;
            return answer;
        }
        public String askInput(String title, String message, boolean def, String cancel) { return answer; }
        public void setProgress(int progress) { }
        public void showDetail(String detail) { }
    }

    @BeforeClass
    public static void jsr75() throws Exception {
        // The unique temporary file name is deleted and reused as a directory path; mkdirs then
        // creates both base and c.
        base = File.createTempFile("files", "root");
        base.delete();
        disk = new File(base, "c");
        disk.mkdirs();
        Map params = new HashMap();
        params.put("fsRoot", base.getAbsolutePath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);
        app = new MainApp(null);
        SettingsStore.app = app;
        MemoryStore store = new MemoryStore();
        // the colour default asks the display of a running MIDlet
        store.put("_58", new Integer(1));
        // Every later settings read and write goes to the memory store.
        SettingsStore.init(store);
        // Refreshes the roots so that "c/" is listed when the file system connects.
        FileSystemRoots.refreshRoots();
    }

    @Before
    public void connect() throws Exception {
        // Removes only the contents; disk itself stays, so the "c/" root remains listed.
        clean(disk);
        fs = app.lookupService(Bookmark.createLocal());
        FileEntry root = fs.connect(new Answers(null));
        c = entry(root, "c/");
    }

    /**
     * Subdirectories are emptied before their own delete, because File.delete does not remove a
     * directory that still has entries.
     */
    static void clean(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                clean(files[i]);
            }
            files[i].delete();
        }
    }

    /**
     * OutputStream.write keeps only the low 8 bits, so i = 37 writes 259 & 0xff = 3. The varying
     * pattern lets array comparisons catch misplaced bytes.
     */
    static void write(File f, int size) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        for (int i = 0; i < size; i++) {
            out.write(i * 7);
        }
        out.close();
    }

    /**
     * Loops because a single read may return fewer bytes than requested.
     */
    static byte[] read(File f) throws IOException {
        byte[] b = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        int n = 0;
        while (n < b.length) {
            n += in.read(b, n, b.length - n);
        }
        in.close();
        return b;
    }

    /**
     * Names must match getShortName exactly, so directories carry a trailing slash, as in "docs/".
     * The return after fail is unreachable.
     */
    FileEntry entry(FileEntry dir, String name) throws ConnectionException {
        FileEntry[] list = fs.list(dir, false, new Answers(null));
        for (int i = 0; i < list.length; i++) {
            if (list[i].getShortName().equals(name)) {
                return list[i];
            }
        }
        fail(name + " not listed in " + dir);
        return null;
    }

    @Test
    public void browsesRootsFoldersAndTypedPaths() throws Exception {
        new File(disk, "docs").mkdir();
        write(new File(disk, "docs/a.txt"), 10);
        FileEntry docs = entry(c, "docs/");
        assertTrue(docs.isDirectory());
        FileEntry a = entry(docs, "a.txt");
        assertTrue(a.isFile());
        // directory up (NavigateTask ".."), and a typed absolute path (SettingsTask)
        assertEquals("/c/", fs.resolvePath(docs, "..").toString() + "/");
        FileEntry typed = fs.resolvePath(null, "/c/docs");
        typed.setType(0);
        assertTrue(fs.checkExists(typed, new Answers(null)));
        fs.fetchAttributes(a, new Answers(null));
        assertEquals(10, a.getSize());
        FileEntry missing = fs.resolvePath(null, "/c/nothing");
        missing.setType(0);
        assertFalse(fs.checkExists(missing, new Answers(null)));
    }

    @Test
    public void makesRenamesAndDeletesRecursively() throws Exception {
        FileEntry made = fs.makeDirectory(c, "new", new Answers(null));
        assertTrue(new File(disk, "new").isDirectory());
        assertTrue(made.isDirectory());
        write(new File(disk, "new/x.bin"), 20);
        new File(disk, "new/deep").mkdir();
        write(new File(disk, "new/deep/y.bin"), 20);
        FileEntry x = entry(made, "x.bin");
        fs.rename(x, "z.bin", new Answers(null));
        assertTrue(new File(disk, "new/z.bin").exists());
        assertFalse(new File(disk, "new/x.bin").exists());
        // the recursive delete that DeleteTask and a move use
        fs.copyRecursive(entry(c, "new/"), null, new Answers(null));
        assertFalse(new File(disk, "new").exists());
        try {
            // "/" cannot be made as a directory, so a ConnectionException is expected.
            fs.makeDirectory(c, "/", new Answers(null));
            fail("root made");
        } catch (ConnectionException expected) {
        }
    }

    @Test
    public void copiesFilesAndTrees() throws Exception {
        new File(disk, "src").mkdir();
        new File(disk, "src/sub").mkdir();
        write(new File(disk, "src/one.bin"), 3000);
        write(new File(disk, "src/sub/two.bin"), 100);
        FileEntry dst = fs.makeDirectory(c, "dst", new Answers(null));
        FileListener copied = new FileListener();
        // Copying a directory puts it under the target by its own name, giving dst/src/one.bin and
        // dst/src/sub/two.bin.
        new FileCopier().copy(entry(c, "src/"), dst, new CopyOptions(0), true, null, copied,
            new Answers(null));
        assertArrayEquals(read(new File(disk, "src/one.bin")), read(new File(disk, "dst/src/one.bin")));
        assertArrayEquals(read(new File(disk, "src/sub/two.bin")), read(new File(disk, "dst/src/sub/two.bin")));
        // The listener holds two entries, as many as the files copied.
        assertEquals(2, copied.getEntries().length);
        try {
            // Copying a directory onto itself must fail before any data is written.
            new FileCopier().copy(entry(c, "src/"), entry(c, "src/"), new CopyOptions(0), false,
                null, null, new Answers(null));
            fail("copied onto itself");
        } catch (ConnectionException expected) {
        }
    }

    @Test
    public void overwriteIsAskedAndNoKeepsTheTarget() throws Exception {
        write(new File(disk, "f.bin"), 300);
        new File(disk, "t").mkdir();
        write(new File(disk, "t/f.bin"), 5);
        Answers no = new Answers("No");
        try {
            new FileCopier().copy(entry(c, "f.bin"), entry(c, "t/"), new CopyOptions(0), false,
                null, null, no);
            fail("overwritten without asking");
        } catch (ConnectionException expected) {
            assertEquals(Messages.get(230), expected.getMessage());
        }
        assertEquals(1, no.asked);
        assertEquals(5, new File(disk, "t/f.bin").length());
        CopyOptions options = new CopyOptions(0);
        Answers all = new Answers("Yes All");
        // "Yes All" overwrites the target and clears confirmOverwrite in the shared options, so
        // later copies using those options are not asked.
        new FileCopier().copy(entry(c, "f.bin"), entry(c, "t/"), options, true, null, null, all);
        assertEquals(300, new File(disk, "t/f.bin").length());
        assertFalse(options.isConfirmOverwrite());
    }

    @Test
    public void withoutLicenceFilesOver5120BytesAreRefused() throws Exception {
        assertFalse(app.isLicensed());
        // Sizes on both sides of the gate: exactly 5120 bytes passes, 5121 is refused.
        write(new File(disk, "small.bin"), 5120);
        write(new File(disk, "big.bin"), 5121);
        FileEntry dst = fs.makeDirectory(c, "dst", new Answers(null));
        new FileCopier().copy(entry(c, "small.bin"), dst, new CopyOptions(0), false, null, null,
            new Answers(null));
        assertEquals(5120, new File(disk, "dst/small.bin").length());
        try {
            new FileCopier().copy(entry(c, "big.bin"), dst, new CopyOptions(0), false, null, null,
                new Answers(null));
            fail("over-size copy without licence");
        } catch (ConnectionException expected) {
            assertEquals("No valid license.", expected.toString());
        }
        // The refused copy leaves no partial file at the target.
        assertFalse(new File(disk, "dst/big.bin").exists());
    }

    /** Reads at most 1000 bytes at a time and breaks once, retryably, after 3000 bytes. */
    static class Breaking extends LocalFileInterface {
        /**
         * read counts only the bytes actually delivered; Math.max keeps an end-of-stream -1 from
         * lowering it.
         */
        long read = 0;
        long firstOffset = -1;
        boolean broken = false;
        Breaking() throws ConnectionException { super(Bookmark.createLocal()); }
        public void doOpenRead(FileEntry entry, long offset, UserPrompt p) throws ConnectionException {
            // Records the offset of the first reopen after the break, showing where the copy
            // resumed.
            if (broken && firstOffset < 0) {
                firstOffset = offset;
            }
            super.doOpenRead(entry, offset, p);
        }
        public int readBytes(byte[] data, int len, UserPrompt p) throws ConnectionException {
            // Fails once, retryably, on the first call after 3000 bytes. Each read is capped at
            // 1000 bytes, so calls return 1000, 2000 and 3000 bytes in total, and the fourth call
            // throws.
            if (!broken && read >= 3000) {
                broken = true;
                throw new ConnectionException("broken", true);
            }
            int n = super.readBytes(data, Math.min(len, 1000), p);
            read += Math.max(n, 0);
            return n;
        }
    }

    @Test
    public void aBrokenCopyResumesAtThePartialTarget() throws Exception {
        write(new File(disk, "r.bin"), 5000);
        new File(disk, "to").mkdir();
        Breaking source = new Breaking();
        // A separate Breaking file system acts as the source, so only the reads of the copy are
        // counted.
        FileEntry root = source.connect(new Answers(null));
        FileEntry r = source.resolvePath(root, "c/r.bin");
        // Fetches the attributes so the source entry carries its 5000 byte size before the copy.
        source.fetchAttributes(r, new Answers(null));
        new FileCopier().copy(r, entry(c, "to/"), new CopyOptions(0), false, null, null,
            new Answers(null));
        assertArrayEquals(read(new File(disk, "r.bin")), read(new File(disk, "to/r.bin")));
        // Trace: the read reopens at offset 3000, and two more 1000 byte reads bring read to
        // exactly 5000. So no byte is read twice and none is skipped.
        assertEquals(3000, source.firstOffset);
        assertEquals(5000, source.read);
    }

    @Test
    public void filterPatternsAndFlags() throws Exception {
        new File(disk, "pinky").mkdir();
        write(new File(disk, "brain.txt"), 1);
        write(new File(disk, "other.txt"), 1);
        FileEntry pinky = entry(c, "pinky/");
        FileEntry brain = entry(c, "brain.txt");
        FileEntry other = entry(c, "other.txt");
        // words, files only: matches marked (2), others hidden (1), directories untouched (0)
        FileFilter words = new FileFilter("pinky brain", false, false, true);
        assertEquals(2, words.classify(brain));
        assertEquals(1, words.classify(other));
        assertEquals(0, words.classify(pinky));
        // The parent entry is left untouched, like a directory.
        assertEquals(0, words.classify(FileEntry.createParentEntry(fs)));
        // words are case sensitive
        assertEquals(1, new FileFilter("Brain", false, false, true).classify(brain));
        // a word with '*' is a wildcard for the whole name
        assertEquals(2, new FileFilter("*.txt", false, false, true).classify(brain));
        // A wildcard must match the whole name, so "o*.txt" hides brain.txt.
        assertEquals(1, new FileFilter("o*.txt", false, false, true).classify(brain));
        // inverted, directories too
        FileFilter inverted = new FileFilter("pinky", false, true, true);
        inverted.setHidden(true);
        assertEquals(1, inverted.classify(pinky));
        assertEquals(2, inverted.classify(other));
        // regular expression
        FileFilter regex = new FileFilter("^o.*\\.txt$", true, false, true);
        assertEquals(2, regex.classify(other));
        assertEquals(1, regex.classify(brain));
        try {
            // An unbalanced parenthesis must be rejected with a ConnectionException.
            FileSelectAction.validateRegex("(unclosed");
            fail("bad expression accepted");
        } catch (ConnectionException expected) {
        }
    }
}
