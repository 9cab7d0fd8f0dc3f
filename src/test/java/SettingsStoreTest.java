/*
 * Tests the encrypted stores: bookmarks in RMS across restarts, a master password change, and
 * settings export and import. AppStartTest.start either gets the startup password answers in
 * order, or a password for a start without them. Restarts read the same record stores, so later
 * starts see what earlier ones wrote. Prompt supplies the export and import passwords in sequence.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The encrypted stores behind the start and the Settings menu: bookmarks kept encrypted across a
 * restart, the master password change re-keying them, settings export and import.
 */
public class SettingsStoreTest {

    /** Answers the codec's password question and its retry notice. */
    static class Prompt implements UserPrompt {
        /**
         * Handed out by askInput in order; asked counts how many were used.
         */
        final String[] passwords;
        int asked = 0;

        Prompt(String[] passwords) {
            this.passwords = passwords;
        }

        public void showBusy() {
        }

        public void checkCancelled() {
        }

        public boolean isConfirmed() {
            return true;
        }

        public void setEnabledState(boolean enabled) {
        }

        public void showMessage(String message) {
        }

        public String askChoice(String title, String message, String[] choices, int def) {
            // Always picks the first choice offered.
            return choices[0];
        }

        public String askInput(String title, String message, boolean def, String cancel) {
            // After the last password it returns null, which the wrong-password import relies on
            // to end in ConnectionException.
            return asked < passwords.length ? passwords[asked++] : null;
        }

        public void setProgress(int progress) {
        }

        public void showDetail(String detail) {
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStartTest.newDevice();
    }

    private static Bookmark sftp(String name, String host) {
        // "sshtest-pw" is the text the raw-record check searches for.
        Bookmark b = new Bookmark(Bookmark.TYPE_SFTP, host, 2222, "sshtest", "sshtest-pw");
        b.setProperty(Bookmark.KEY_NAME, name);
        return b;
    }

    /** The raw bytes of every record of an RMS store. */
    private static String rawRecords(String store) throws Exception {
        // Opened with createIfNecessary false, so a missing store throws instead of being created
        // empty.
        javax.microedition.rms.RecordStore rs =
                javax.microedition.rms.RecordStore.openRecordStore(store, false);
        StringBuffer sb = new StringBuffer();
        // All records, in no given order; the order does not matter, because only indexOf is used
        // on the result.
        javax.microedition.rms.RecordEnumeration e = rs.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            // ISO-8859-1 maps each byte to one char, so the search runs over the raw bytes.
            sb.append(new String(rs.getRecord(e.nextRecordId()), "ISO-8859-1"));
        }
        rs.closeRecordStore();
        return sb.toString();
    }

    @Test
    public void bookmarkIsStoredEncryptedAndSurvivesRestart() throws Exception {
        assertTrue(AppStartTest.start(null, "pw1").openSettings());
        Bookmark.save(sftp("home", "127.0.0.1"));
        // The plain password appears in no record, so it is stored encrypted.
        assertEquals(-1, rawRecords("psbookmarks").indexOf("sshtest-pw"));

        assertTrue(AppStartTest.start(new String[] { "pw1" }, null).openSettings());
        Bookmark b = Bookmark.find("home");
        assertNotNull(b);
        assertEquals("127.0.0.1", b.getProperty(Bookmark.KEY_HOST));
        assertEquals("sshtest-pw", b.getProperty(Bookmark.KEY_PASSWORD));

        Bookmark.removeByName("home");
        // A restart after removal shows the removal was written to the store.
        assertTrue(AppStartTest.start(new String[] { "pw1" }, null).openSettings());
        assertNull(Bookmark.find("home"));
    }

    @Test
    public void passwordChangeReKeysTheStores() throws Exception {
        MainApp app = AppStartTest.start(null, "old");
        assertTrue(app.openSettings());
        Bookmark.save(sftp("work", "localhost"));
        app.getHostKeyStore().putValue("key1", new byte[] { 1, 2, 3 });
        app.getHostKeyStore().update();

        // Changes the password to "new"; data written under "old" must open with "new" after a
        // restart.
        app.connect("new");

        AppStartTest.TestApp again = AppStartTest.start(new String[] { "old", "new" }, null);
        assertTrue(again.openSettings());
        // Two attempts: "old" is refused, then "new" is accepted.
        assertEquals("the old password is refused", 2, again.attempts.size());
        assertEquals("localhost", Bookmark.find("work").getProperty(Bookmark.KEY_HOST));
        byte[] key = (byte[]) again.getHostKeyStore().getValue("key1");
        assertEquals(3, key.length);
        // The stored bytes {1, 2, 3} come back whole: length 3, with a last byte of 3.
        assertEquals(3, key[2]);
    }

    @Test
    public void exportThenImportWithRightAndWrongPassword() throws Exception {
        assertTrue(AppStartTest.start(null, "").openSettings());
        Bookmark.save(sftp("srv", "127.0.0.1"));
        SignOn profile = new SignOn();
        profile.setName("nightly");
        profile.setPrimaryServer("srv");
        SignOn.store(profile, true, false);

        // The export asks once and gets "exp-pw".
        String text = new SettingsCodec().exportSettings(new Prompt(new String[] { "exp-pw" }));
        assertNotNull(text);
        // Removed so that only a successful import can bring it back.
        Bookmark.removeByName("srv");

        try {
            new SettingsCodec().importSettings(text, new Prompt(new String[] { "bad" }));
            fail("a wrong password was accepted");
        } catch (ConnectionException e) {
            // refused once the prompt gives up
        }
        // The refused import restored nothing.
        assertNull(Bookmark.find("srv"));

        new SettingsCodec().importSettings(text, new Prompt(new String[] { "exp-pw" }));
        assertEquals("127.0.0.1", Bookmark.find("srv").getProperty(Bookmark.KEY_HOST));
        // The profile's link to its primary server is restored too.
        assertEquals("srv", SignOn.find("nightly").getPrimaryServer());
    }
}
