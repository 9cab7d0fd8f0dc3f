import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Delete button of the connection list (the field editButton, labelled message 40): it runs
 * EditTask, which asks, removes the bookmark from the encrypted store and rebuilds the list.
 */
public class BookmarkDeleteTest {

    @BeforeClass
    public static void device() throws Exception {
        FilesTabTest.device();
    }

    @Before
    public void start() throws Exception {
        AppStartTest.newDevice();
        assertTrue(AppStartTest.start(null, "").openSettings());
        SettingsStore.app = FilesTabTest.app;
    }

    static boolean listed(ConnectionSelectDialog dialog, String name) {
        ListModel rows = dialog.getListView().getModel();
        for (int i = 0; i < rows.getSize(); i++) {
            Object row = rows.getItemAt(i);
            if (row instanceof Bookmark && name.equals(((Bookmark) row).getProperty(Bookmark.KEY_NAME))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deleteAsksRemovesAndSurvivesRestart() throws Exception {
        FilesTabTest.Clicks app = FilesTabTest.app;
        Bookmark b = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "sshtest", "sshtest-pw");
        b.setProperty(Bookmark.KEY_NAME, "home");
        Bookmark.save(b);
        ConnectionSelectDialog dialog = new ConnectionSelectDialog(app, null);
        assertTrue(listed(dialog, "home"));

        // Cancel keeps it
        app.answers.addElement(Messages.get(27));
        int asked = app.questions.size();
        EditTask cancelled = new EditTask(app, Bookmark.find("home"), dialog, dialog);
        app.run(cancelled);
        assertEquals(asked + 1, app.questions.size());
        assertEquals(Messages.get(106), cancelled.getTitle());
        assertNotNull(Bookmark.find("home"));

        app.answers.addElement(Messages.get(30));
        EditTask removed = new EditTask(app, Bookmark.find("home"), dialog, dialog);
        app.run(removed);
        assertEquals(Messages.get(105), removed.getTitle());
        assertNull(Bookmark.find("home"));
        assertFalse(listed(dialog, "home"));

        assertTrue(AppStartTest.start(null, null).openSettings());
        assertNull(Bookmark.find("home"));
    }
}
