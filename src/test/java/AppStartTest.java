import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The start as MainApp runs it, over MicroEmulator's RMS kept in memory: the settings store, the
 * master password (set on the first run, asked later, a wrong one refused) and the licence state.
 */
public class AppStartTest {

    /** MainApp whose prompts answer from a list instead of the screen. */
    static class TestApp extends MainApp {
        /**
         * Answers are used first in, first out. Once they run out the prompt returns null, which
         * cancels the start.
         */
        final Vector answers = new Vector();
        /**
         * Holds the attempt number each prompt was called with; the tests check both the count and
         * the numbers.
         */
        final Vector attempts = new Vector();
        String newPassword;

        TestApp(String[] passwords, String newPassword) {
            super(null);
            for (int i = 0; passwords != null && i < passwords.length; i++) {
                answers.addElement(passwords[i]);
            }
            this.newPassword = newPassword;
        }

        public String promptPassword(int attempt) {
            attempts.addElement(new Integer(attempt));
            if (answers.isEmpty()) {
                return null;
            }
            String a = (String) answers.elementAt(0);
            answers.removeElementAt(0);
            return a;
        }

        public String promptNewPassword() {
            return newPassword;
        }

        /**
         * Messages and shutdown do nothing, so the tests need no display.
         */
        public void showMessage(String text) {
        }

        public void shutdown() {
        }
    }

    /** Waits for the store saves the current app queued on its timer. */
    static void drainTimer() throws InterruptedException {
        if (SettingsStore.app != null) {
            final Object done = new Object();
            // The lock is held from before scheduling, so the notify cannot come before the wait.
            synchronized (done) {
                try {
                    // A Timer runs its tasks one at a time on one thread, so this task runs only
                    // after any task due earlier has finished.
                    SettingsStore.app.getTimer().schedule(new java.util.TimerTask() {
                        public void run() {
                            synchronized (done) {
                                done.notify();
                            }
                        }
                    }, 0L);
                    // Gives up after 5 seconds instead of hanging the test.
                    done.wait(5000);
                } catch (IllegalStateException cancelled) {
                    // that app was shut down, its timer with it
                }
            }
        }
    }

    /**
     * RMS outside the emulator window: RecordStore asks MIDletBridge for the emulator's
     * RecordStoreManager; one MemoryRecordStoreManager stands for the phone's storage.
     */
    static void newDevice() throws Exception {
        // a save the last test queued must not land in the new device's store
        drainTimer();
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        // Only getRecordStoreManager is answered; every other emulator call returns null.
        MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(
                AppStartTest.class.getClassLoader(), new Class[] { MicroEmulator.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getRecordStoreManager")) {
                            return rms;
                        }
                        return null;
                    }
                });
        MIDletBridge.setMicroEmulator(emulator);
        // the screen class and colour depth are device settings the start reads once
        RecordStoreCache settings = new RecordStoreCache(SettingsStore.settingsName, null);
        settings.put("_34", new Integer(1));
        settings.put("_58", new Integer(1));
        settings.save();
    }

    /** A new program start on the same device: the static stores are opened again. */
    static TestApp start(String[] passwords, String newPassword) throws Exception {
        drainTimer();
        // Clearing the static field makes the next start open the address book store again, as
        // after a restart.
        java.lang.reflect.Field f = Bookmark.class.getDeclaredField("addressBookStore");
        f.setAccessible(true);
        f.set(null, null);
        // With no key bytes kept, the password has to be set or asked for again.
        SettingsStore.setKeyBytes(null);
        TestApp app = new TestApp(passwords, newPassword);
        // drainTimer waits on the timer of this app.
        SettingsStore.app = app;
        return app;
    }

    @Before
    public void setUp() throws Exception {
        newDevice();
    }

    @Test
    public void firstRunSetsPasswordAndLaterStartsAskForIt() throws Exception {
        TestApp app = start(null, "s3cret");
        assertTrue(app.openSettings());
        assertTrue(app.attempts.isEmpty());
        assertTrue(app.isInitialized());

        app = start(new String[] { "wrong", "s3cret" }, null);
        assertTrue(app.openSettings());
        // asked twice: the second prompt says the first answer was wrong
        assertEquals(2, app.attempts.size());
        assertEquals(new Integer(1), app.attempts.elementAt(1));

        // The only answer is wrong, so the next prompt returns null.
        app = start(new String[] { "wrong" }, null);
        assertFalse("cancelling the prompt ends the start", app.openSettings());
    }

    @Test
    public void firstRunWithoutPasswordIsNotAskedAgain() throws Exception {
        // An empty new password on the first run means later starts do not prompt.
        assertTrue(start(null, "").openSettings());
        TestApp app = start(null, null);
        assertTrue(app.openSettings());
        assertTrue(app.attempts.isEmpty());
    }

    @Test
    public void noLicenceIsTrialAndInvalidLicenceIsRefused() throws Exception {
        TestApp app = start(null, "");
        assertTrue(app.openSettings());
        assertEquals(-1, app.checkLicense());
        assertTrue(app.isTrialVersion());
        assertFalse(app.isLicensed());
        assertTrue(app.isAvailable());

        byte[] blob = new byte[160];
        // The blob has fields at offsets 0 and 16 but no signature, so it must be refused.
        ByteUtil.putInt(100, blob, 0);
        ByteUtil.putLong(app.getSizes()[0], blob, 16);
        try {
            app.loadBytes(blob);
            fail("an unsigned licence was accepted");
        } catch (java.io.IOException e) {
            // refused (RenameTask shows it with messages 192 and 220)
        }
        assertFalse(app.isLicensed());
        // A refused licence leaves the stored value empty.
        assertEquals(0, ((byte[]) SettingsStore.getValue("_42")).length);

        // Stored directly, without loadBytes, so checkLicense alone has to reject it, with -2.
        SettingsStore.putBytes("_42", blob);
        assertEquals(-2, app.checkLicense());
        assertFalse(app.isLicensed());
    }

    @Test
    public void trialEndsAfterItsPeriod() throws Exception {
        TestApp app = start(null, "");
        assertTrue(app.openSettings());
        // A value 31 days in the past (31 × 86,400,000 ms) makes the app unavailable.
        SettingsStore.putLong("_41", System.currentTimeMillis() - 31L * 86400000L);
        assertFalse(app.isAvailable());
        assertFalse(app.isLicensed());
    }
}
