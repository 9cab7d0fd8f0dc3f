import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sync profiles run as the Sync screen runs them (SignOn.synchronize: the profile's bookmarks,
 * FileCopier's sync, the SyncDatabase kept in the profile's record store), local to local under
 * the JSR-75 root "c/", and the sync database's records. Unlicensed: files stay small.
 */
public class SyncTest {

    /**
     * The "c" folder under the temporary fsRoot, seen as the root "c/".
     */
    static File disk;

    @BeforeClass
    public static void device() throws Exception {
        AppStartTest.newDevice();
        // fonts of a device without a window, for the Sync screen's test
        TermScreenTest.headlessDevice();
        // A unique temporary name, deleted at once so the path can serve as a directory.
        File base = File.createTempFile("sync", "root");
        base.delete();
        disk = new File(base, "c");
        disk.mkdirs();
        Map params = new HashMap();
        params.put("fsRoot", base.getAbsolutePath());
        // Registered before refreshRoots, so "c/" is among the roots.
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);
        SettingsStore.app = new MainApp(null);
        FilesLocalTest.MemoryStore store = new FilesLocalTest.MemoryStore();
        store.put("_58", new Integer(1));
        // no question before each socket
        store.put("_60", new Integer(0));
        SettingsStore.init(store);
        FileSystemRoots.refreshRoots();
        folder("src", "/c/src");
        folder("dst", "/c/dst");
    }

    /** A Mobile bookmark on a folder, saved like the bookmark form saves it. */
    static void folder(String name, String dir) {
        Bookmark b = Bookmark.createLocal();
        b.setProperty(Bookmark.KEY_NAME, name);
        b.setProperty(Bookmark.KEY_BASE_DIR, dir);
        Bookmark.save(b);
    }

    @Before
    public void clean() {
        // Each test starts with an empty disk holding only src. dst is made by the sync.
        FilesLocalTest.clean(disk);
        new File(disk, "src").mkdir();
    }

    static SignOn profile(String name, int mode) {
        SignOn p = new SignOn();
        p.setName(name);
        p.setPrimaryServer("src");
        p.setSecondaryServer("dst");
        // Mode numbers as these tests use them: 0 Copy, 1 Move, 2 Mirror.
        p.setTransferMode(CopyOptions.getName(mode));
        SignOn.store(p, true, false);
        return p;
    }

    static void write(String path, int size, long modified) throws Exception {
        File f = new File(disk, path);
        FilesLocalTest.write(f, size);
        // Set after the write, which stamps the current time, so every run sees the same times.
        f.setLastModified(modified);
    }

    @Test
    public void aSecondRunCopiesOnlyWhatChanged() throws Exception {
        new File(disk, "src/sub").mkdir();
        // 1000000000000 ms. The later write uses 1000000060000, a minute newer.
        write("src/a.txt", 10, 1000000000000L);
        write("src/b.txt", 20, 1000000000000L);
        write("src/sub/c.txt", 30, 1000000000000L);
        SignOn copy = profile("copy", 0);
        // as the Sync screen starts it (its progress panel left out)
        SyncTask task = new SyncTask((MainApp) SettingsStore.app, copy) {
            public void showMessage(String message) {
            }
            public void showBusy() {
            }
            public void setProgress(int progress) {
            }
            public void showDetail(String path) {
            }
        };
        task.execute();
        // Three files, one in a subfolder that is made on the target.
        assertEquals(Messages.get(0) + " 3 files updated.", task.getTitle());
        assertArrayEquals(FilesLocalTest.read(new File(disk, "src/sub/c.txt")),
                FilesLocalTest.read(new File(disk, "dst/sub/c.txt")));
        assertEquals(20, new File(disk, "dst/b.txt").length());

        // a changed source file is copied again; an unchanged one is left alone on the target
        write("src/a.txt", 15, 1000000060000L);
        // The target changes but its source does not, so the next run leaves it alone.
        write("dst/b.txt", 5, 1000000000000L);
        // Reloaded, so the stored profile runs and not the object in hand.
        SignOn.load();
        assertEquals("1 files updated.", SignOn.find("copy").synchronize(new FilesLocalTest.Answers("Yes")));
        assertEquals(15, new File(disk, "dst/a.txt").length());
        assertEquals(5, new File(disk, "dst/b.txt").length());
        // a file gone from the target is copied although the source did not change
        new File(disk, "dst/b.txt").delete();
        assertEquals("1 files updated.", copy.synchronize(new FilesLocalTest.Answers("Yes")));
        assertEquals(20, new File(disk, "dst/b.txt").length());
    }

    @Test
    public void mirrorRemovesWhatTheSourceNoLongerHasMoveRemovesTheSource() throws Exception {
        write("src/keep.txt", 10, 1000000000000L);
        write("src/gone.txt", 10, 1000000000000L);
        // Stored again under the same name before each run.
        profile("copy2", 0).synchronize(new FilesLocalTest.Answers("Yes"));
        new File(disk, "src/gone.txt").delete();
        // Copy keeps target files that the source no longer has
        profile("copy2", 0).synchronize(new FilesLocalTest.Answers("Yes"));
        assertTrue(new File(disk, "dst/gone.txt").exists());

        SignOn mirror = profile("mirror", 2);
        mirror.setDeleteEnabled(true);
        FilesLocalTest.Answers no = new FilesLocalTest.Answers("No");
        try {
            // Mirror asks before deleting. No ends the run with a ConnectionException after one
            // question, with nothing deleted.
            mirror.synchronize(no);
            fail("deleted without asking");
        } catch (ConnectionException expected) {
            assertEquals(Messages.get(230), expected.getMessage());
        }
        assertEquals(1, no.asked);
        assertTrue(new File(disk, "dst/gone.txt").exists());
        // Yes deletes only what the source lacks.
        mirror.synchronize(new FilesLocalTest.Answers("Yes"));
        assertFalse(new File(disk, "dst/gone.txt").exists());
        assertTrue(new File(disk, "dst/keep.txt").exists());

        // Move deletes each source file once it is copied
        write("src/moved.txt", 10, 1000000000000L);
        profile("move", 1).synchronize(new FilesLocalTest.Answers("Yes"));
        assertTrue(new File(disk, "dst/moved.txt").exists());
        assertFalse(new File(disk, "src/moved.txt").exists());
    }

    /** Local folder to an SFTP folder on the sshd at 127.0.0.1:2222 (user sshtest). */
    @Test
    public void localToSftp() throws Exception {
        // The sshd runs on this host, so the test reads the remote side straight from disk,
        // emptying what earlier runs left.
        File remote = new File("/home/sshtest/synctest");
        if (remote.isDirectory()) {
            FilesLocalTest.clean(remote);
        }
        Bookmark sftp = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "sshtest", "sshtest-pw");
        sftp.setProperty(Bookmark.KEY_NAME, "remote");
        sftp.setProperty(Bookmark.KEY_BASE_DIR, remote.getPath());
        Bookmark.save(sftp);
        write("src/a.txt", 100, 1000000000000L);
        write("src/b.txt", 200, 1000000000000L);
        SignOn up = profile("upload", 2);
        // Mirror, with the target switched to the SFTP bookmark after the profile is stored.
        up.setSecondaryServer("remote");
        assertEquals("2 files updated.", up.synchronize(new SshSftpTest.Prompt()));
        assertArrayEquals(FilesLocalTest.read(new File(disk, "src/b.txt")),
                FilesLocalTest.read(new File(remote, "b.txt")));
        write("src/a.txt", 50, 1000000060000L);
        new File(disk, "src/b.txt").delete();
        // Only the changed a.txt counts. b.txt, gone from the source, is removed from the remote.
        assertEquals("1 files updated.", up.synchronize(new SshSftpTest.Prompt()));
        assertEquals(50, new File(remote, "a.txt").length());
        assertFalse(new File(remote, "b.txt").exists());
    }

    @Test
    public void databaseRecordsAreWrittenAndReadBack() throws Exception {
        AbstractFileSystem fs = ((MainApp) SettingsStore.app).lookupService(Bookmark.find("src"));
        FileEntry root = fs.connect(new FilesLocalTest.Answers(null));
        // Sixty entries, f0 to f59, with times 1000 * i + 1: f0 is 1 and f59 is 59001.
        FileEntry[] files = new FileEntry[60];
        SignOn store = profile("db", 0);
        SyncDatabase db = new SyncDatabase(store);
        for (int i = 0; i < files.length; i++) {
            files[i] = fs.resolvePath(root, "c/src/f" + i);
            db.updateEntry(files[i], 1000L * i + 1);
        }
        // A second update of f7 replaces its time, so it reads back as 5.
        db.updateEntry(files[7], 5);
        db.save(true);

        // read back from the record store: every key found through the sorted search
        SyncDatabase again = new SyncDatabase(store);
        for (int i = 0; i < files.length; i++) {
            assertEquals(i == 7 ? 5 : 1000L * i + 1, again.getTimestamp(files[i]));
        }
        // the same path on another endpoint is another record
        AbstractFileSystem other = ((MainApp) SettingsStore.app).lookupService(Bookmark.find("dst"));
        // -1 means no record: a record is kept per endpoint as well as per path.
        assertEquals(-1, again.getTimestamp(other.resolvePath(other.connect(new FilesLocalTest.Answers(null)), "c/src/f1")));

        // a damaged database is read as empty; deleting the profile drops its database
        store.write(new byte[] { 1, 2, 3 });
        assertEquals(-1, new SyncDatabase(store).getTimestamp(files[1]));
        SignOn.remove("db", true);
        assertNull(SignOn.find("db"));
        // Removing the profile also empties its store.
        assertNull(store.read());
    }
}
