/*
 * Runs on FilesTabTest's headless device and temporary JSR-75 root, with a fresh in-memory record
 * store for each test whose settings open without a master password. The prompting app is then
 * switched to FilesTabTest's Clicks, so question screens are answered from its queue. One test
 * drives EditTask through a cancel and then a confirm, checks the store and the dialog's list, and
 * reopens the stores to show that the removal was saved. The other polls the dialog's menu as the
 * list selection moves between rows.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Delete button of the connection list (the field editButton, labelled message 40): it runs
 * EditTask, which asks, removes the bookmark from the encrypted store and rebuilds the list.
 */
public class BookmarkDeleteTest {

    /**
     * Runs once per class, because the JSR-75 registration and the headless display are set up
     * only once.
     */
    @BeforeClass
    public static void device() throws Exception {
        FilesTabTest.device();
    }

    @Before
    public void start() throws Exception {
        // A new device empties the record store, so bookmarks from earlier tests are gone. An
        // empty new password makes a first run that never asks for one.
        AppStartTest.newDevice();
        assertTrue(AppStartTest.start(null, "").openSettings());
        // Replaces the TestApp that start installed, because the tasks need Clicks to answer their
        // question screens.
        SettingsStore.app = FilesTabTest.app;
    }

    /**
     * Only Bookmark rows are matched, by their name property; other rows in the model are skipped.
     */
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
        // The count taken before the run proves that the delete pushed exactly one question
        // screen.
        int asked = app.questions.size();
        EditTask cancelled = new EditTask(app, Bookmark.find("home"), dialog, dialog);
        // Enqueues the task and waits at most 10 seconds, pressing Ok on its closing screen.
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

        // Reopens the static stores from the same memory RMS; no password is asked because the
        // first run set none.
        assertTrue(AppStartTest.start(null, null).openSettings());
        assertNull(Bookmark.find("home"));
    }

    /** Whether the menu offers the label, once the selection event has reached the UI thread. */
    static boolean offers(ConnectionSelectDialog dialog, String label, boolean expected)
            throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, because the selection event reaches the UI thread
        // asynchronously. On timeout it returns the opposite of expected, so the caller's
        // assertion fails.
        for (int wait = 0; wait < 100; wait++) {
            boolean found = false;
            for (int i = 0; i < dialog.getItemCount(); i++) {
                // Any one item carrying the label counts as offered.
                found |= label.equals(((ToolItem) dialog.getItem(i)).getLabel());
            }
            if (found == expected) {
                return found;
            }
            Thread.sleep(50);
        }
        return !expected;
    }

    /** Moving onto a bookmark row offers its actions (Connect, Edit, Delete); the Mobile row not. */
    @Test
    public void selectedRowDecidesTheActions() throws Exception {
        Bookmark b = new Bookmark(Bookmark.TYPE_SFTP, "127.0.0.1", 2222, "sshtest", "sshtest-pw");
        b.setProperty(Bookmark.KEY_NAME, "rows");
        Bookmark.save(b);
        ConnectionSelectDialog dialog = new ConnectionSelectDialog(FilesTabTest.app, null);
        assertFalse(offers(dialog, Messages.get(42), false));
        // Index 2 is where the saved bookmark row is expected; index 0 offers no bookmark actions.
        dialog.getListView().getModel().setSelectedIndex(2);
        assertTrue(offers(dialog, Messages.get(42), true));
        assertTrue(offers(dialog, Messages.get(41), true));
        dialog.getListView().getModel().setSelectedIndex(0);
        assertFalse(offers(dialog, Messages.get(42), false));
        Bookmark.removeByName("rows");
    }
}
