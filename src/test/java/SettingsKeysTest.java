import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Delete in Settings, SSH Keys: the key is deleted only after the user confirms, and the
 * bookmarks that use it are switched to no key.
 */
public class SettingsKeysTest {

    @BeforeClass
    public static void device() throws Exception {
        // Uses FilesTabTest's device and its Clicks app, which records the questions asked and
        // answers them from its queue.
        FilesTabTest.device();
    }

    @Before
    public void start() throws Exception {
        AppStartTest.newDevice();
        assertTrue(AppStartTest.start(null, "").openSettings());
        // The settings store is pointed at that app after the start, which builds a new device.
        SettingsStore.app = FilesTabTest.app;
    }

    /** Presses Delete in the list and waits for the task it starts. */
    static void delete(HostKeyList list, ProxySettingsWindow settings) throws Exception {
        ((Listener2) list.getKeyHandler()).onEvent(new Event(ProxySettingsWindow.getRemoveButton(settings)));
        // Waits at most 10 seconds for the task that Delete starts, failing rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (AppInstance.getRunningTask(AppInstance.getInstance()) != null) {
            assertTrue("task still running", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void deleteAsksAndFreesTheBookmarks() throws Exception {
        FilesTabTest.Clicks app = FilesTabTest.app;
        AddressBookFile keys = app.getHostKeyStore();
        keys.putValue("mykey", new byte[] {1, 2, 3});
        keys.update();
        Bookmark b = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "sshtest", "sshtest-pw");
        b.setProperty(Bookmark.KEY_NAME, "withkey");
        b.setProperty(Bookmark.KEY_SSH_KEY, "mykey");
        Bookmark.save(b);
        ProxySettingsWindow settings = new ProxySettingsWindow(app, new BrowserWindow(app));
        HostKeyList list = new HostKeyList(settings, app);

        // The queued answer is not the confirmation: one question is asked and the key is kept.
        app.answers.addElement(Messages.get(27));
        int asked = app.questions.size();
        delete(list, settings);
        assertEquals(asked + 1, app.questions.size());
        assertNotNull(keys.getValue("mykey"));

        // This answer confirms, so the second Delete removes the key.
        app.answer(Messages.get(30), Messages.get(30));
        delete(list, settings);
        assertNull(keys.getValue("mykey"));
        // The bookmark is kept, with its key set to "NONE".
        assertEquals("NONE", Bookmark.find("withkey").getProperty(Bookmark.KEY_SSH_KEY));
        assertEquals(0, list.getModel().getSize());
    }

    /** The known hosts record kept in the same store is not listed as a key. */
    @Test
    public void theKnownHostsRecordIsNotAKey() throws Exception {
        FilesTabTest.Clicks app = FilesTabTest.app;
        // The known hosts record sits in the same store as the keys, but the list must stay empty.
        app.getFactory().setKnownHosts(new byte[] {1});
        HostKeyList list = new HostKeyList(new ProxySettingsWindow(app, new BrowserWindow(app)), app);
        assertEquals(0, list.getModel().getSize());
    }
}
