/*
 * Runs SFTP and SSH against a live sshd: password, keyboard-interactive and key logins, host key
 * checks, transfers, a gate and other algorithms. device() installs a MicroEmulator proxy whose
 * only non-null answer is an in-memory record store manager, so RMS-backed stores work without an
 * emulator. Settings are also in memory. setUp gives each test a new scripted Prompt and clears
 * the file system cache. The connect, upload and download helpers go from lookupService through
 * open, write and cleanup, or openRead, readBytes and prepare.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The SFTP file system against the sshd on 127.0.0.1:2222 (user sshtest, password sshtest-pw,
 * keys under /home/sshtest/.ssh), as a connect task gets it from MainApp.lookupService. RMS and
 * settings are in memory.
 */
public class SshSftpTest {

    static final String HOST = "127.0.0.1";

    static final int PORT = 2222;

    static MainApp app;

    /**
     * Replaced before each test, so counts and queued texts do not carry over.
     */
    Prompt prompt;

    /** Answers the host key question with a fixed choice, text inputs with the given texts. */
    static class Prompt implements UserPrompt {
        /**
         * Index of the choice askChoice returns: 0 accepts the host key, and 1 refuses a changed
         * one.
         */
        int choice = 0;
        String[] texts = {};
        /**
         * Counts askChoice calls only; askInput does not change it.
         */
        int asked = 0;
        String question = null;
        public void showBusy() { }
        public void checkCancelled() { }
        public boolean isConfirmed() { return false; }
        public void setEnabledState(boolean enabled) { }
        public void showMessage(String message) { }
        public String askChoice(String title, String message, String[] choices, int def) {
            asked++;
            question = message;
            return choices[choice];
        }
        public String askInput(String title, String message, boolean secret, String def) {
            // With no texts left it returns null, so a question no test planned for gets no
            // answer.
            String text = texts.length > 0 ? texts[0] : null;
            if (texts.length > 0) {
                // Drops the text just returned: {"key-pw", "id_rsa_enc"} becomes {"id_rsa_enc"}.
                String[] rest = new String[texts.length - 1];
                System.arraycopy(texts, 1, rest, 0, rest.length);
                texts = rest;
            }
            return text;
        }
        public void setProgress(int progress) { }
        public void showDetail(String detail) { }
    }

    @BeforeClass
    public static void device() throws Exception {
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                SshSftpTest.class.getClassLoader(), new Class[] { MicroEmulator.class },
                new InvocationHandler() {
                    // Every other emulator method answers null.
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getRecordStoreManager") ? rms : null;
                    }
                }));
        app = new MainApp(null);
        SettingsStore.app = app;
        FilesLocalTest.MemoryStore settings = new FilesLocalTest.MemoryStore();
        settings.put("_58", new Integer(1));
        // no question before each socket
        settings.put("_60", new Integer(0));
        SettingsStore.init(settings);
    }

    @Before
    public void setUp() {
        prompt = new Prompt();
        // lookupService then builds a new file system instead of reusing one an earlier test left
        // cached.
        AbstractFileSystem.clearCache();
    }

    static Bookmark bookmark(String password) {
        Bookmark b = new Bookmark(Bookmark.TYPE_SFTP, HOST, PORT, "sshtest", password);
        // An empty base directory starts at the login's home, checked as /home/sshtest.
        b.setProperty(Bookmark.KEY_BASE_DIR, "");
        return b;
    }

    static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The i / 251 term adds 1 every 251 bytes, so the data does not repeat with the
            // 256-byte period of i * 7 alone. For example, i = 251 gives 1758, stored as 222. Data
            // shifted to a wrong offset then no longer matches.
            b[i] = (byte) (i * 7 + i / 251);
        }
        return b;
    }

    AbstractFileSystem connect(Bookmark b, FileEntry[] root) throws Exception {
        AbstractFileSystem fs = app.lookupService(b);
        // Fills the one-element array with the root, so the caller gets both the file system and
        // the root.
        root[0] = fs.connect(prompt);
        return fs;
    }

    static FileEntry child(FileEntry[] list, String name) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].getShortName().equals(name)) {
                return list[i];
            }
        }
        return null;
    }

    void upload(AbstractFileSystem fs, FileEntry f, byte[] data, int off, int len, boolean resume)
            throws Exception {
        // The size passed is the end of this part: for the resumed part, 20000 + 30000 = 50000.
        fs.open(f, true, resume, prompt, off + len, true);
        fs.writeBytes(ByteUtil.subArray(data, off, len), len, prompt);
        // Ends the write before the next operation.
        fs.cleanup(prompt);
    }

    byte[] download(AbstractFileSystem fs, FileEntry f, long offset) throws Exception {
        fs.openRead(f, offset, prompt);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // readBytes returns a negative count at the end of the file.
        while ((n = fs.readBytes(buffer, buffer.length, prompt)) >= 0) {
            out.write(buffer, 0, n);
        }
        fs.prepare(prompt);
        return out.toByteArray();
    }

    @Test
    public void passwordLoginListsTheHomeFolder() throws Exception {
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem fs = connect(bookmark("sshtest-pw"), root);
        try {
            assertTrue(fs.isConnected());
            assertEquals("/home/sshtest", root[0].toString());
            // Directories are listed with a trailing slash.
            FileEntry ssh = child(fs.list(root[0], false, prompt), ".ssh/");
            assertNotNull(ssh);
            assertTrue(ssh.isDirectory());
            FileEntry keys = child(fs.list(ssh, false, prompt), "authorized_keys");
            assertTrue(keys.isFile());
            // The sshd runs on this machine, so the local file size is the reference.
            assertEquals(new File("/home/sshtest/.ssh/authorized_keys").length(), keys.getSize());
        } finally {
            fs.disconnect();
        }
        assertFalse(fs.isConnected());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            connect(bookmark("wrong-pw"), new FileEntry[1]);
            fail("logged in with a wrong password");
        } catch (ConnectionException e) {
            // The message is text 242 and text 197 joined by a space, with 197 alone as the
            // detail; it is not retryable.
            assertEquals(Messages.getInstance().getText(242) + " " + Messages.getInstance().getText(197),
                e.getMessage());
            assertEquals(Messages.getInstance().getText(197), e.getDetail());
            assertFalse(e.isRetryable());
        }
    }

    /**
     * The sshd on 2224 offers keyboard-interactive and no password method: the bookmark's password
     * answers its password prompt; a wrong one is refused.
     */
    @Test
    public void keyboardInteractiveLogin() throws Exception {
        Bookmark b = bookmark("sshtest-pw");
        b.setProperty(Bookmark.KEY_PORT, "2224");
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem fs = connect(b, root);
        assertNotNull(child(fs.list(root[0], false, prompt), ".ssh/"));
        fs.disconnect();
        b = bookmark("wrong-pw");
        b.setProperty(Bookmark.KEY_PORT, "2224");
        try {
            connect(b, root);
            fail("logged in with a wrong password");
        } catch (ConnectionException e) {
            assertEquals(Messages.getInstance().getText(197), e.getDetail());
        }
    }

    @Test
    public void unknownHostKeyIsAskedAndStoredAChangedOneRefused() throws Exception {
        app.getFactory().getHostKeys();
        KnownHostsStore store = (KnownHostsStore) app.getFactory().getHostKeys();
        KnownHostEntry[] entries = store.getEntries();
        // Empties the known hosts, so the server's key is unknown on the next connect.
        for (int i = 0; i < entries.length; i++) {
            store.removeEntry(entries[i].getHost(), entries[i].getKeyType(), entries[i].getKeyBlob());
        }
        connect(bookmark("sshtest-pw"), new FileEntry[1]).disconnect();
        assertEquals(1, prompt.asked);
        assertTrue(prompt.question.startsWith(Messages.getInstance().getText(184)));
        assertTrue(prompt.question.indexOf(Messages.getInstance().getText(182)) > 0);
        entries = store.getEntries();
        assertEquals(1, entries.length);
        // The host is stored in bracketed form with its port.
        assertEquals("[127.0.0.1]:2222", entries[0].getHost());
        assertEquals("ssh-rsa", entries[0].getKeyType());

        connect(bookmark("sshtest-pw"), new FileEntry[1]).disconnect();
        // A second connect with the stored key asks nothing.
        assertEquals(1, prompt.asked);

        // another key under the same name: warned, and refused when not accepted
        byte[] key = entries[0].getKeyBlob();
        byte[] other = (byte[]) key.clone();
        // Flips the lowest bit of the last byte: same host and type, different key.
        other[other.length - 1] ^= 1;
        store.addEntry(entries[0].getHost(), "ssh-rsa", other);
        prompt.choice = 1;
        try {
            connect(bookmark("sshtest-pw"), new FileEntry[1]);
            fail("changed key accepted");
        } catch (ConnectionException e) {
            assertEquals(2, prompt.asked);
            assertTrue(prompt.question.startsWith(Messages.getInstance().getText(183)));
        }
        // The refused connect leaves the changed key in place.
        assertTrue(ByteUtil.areEqual(other, store.getEntries()[0].getKeyBlob()));
        prompt.choice = 0;
        connect(bookmark("sshtest-pw"), new FileEntry[1]).disconnect();
        // Accepting replaces it with the server's key.
        assertTrue(ByteUtil.areEqual(key, store.getEntries()[0].getKeyBlob()));
    }

    /**
     * Imports a key file (read over SFTP) as the SSH keys settings do, then logs in with it and
     * no password: the password question gets no answer.
     */
    void keyLogin(String file, String[] answers) throws Exception {
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem source = connect(bookmark("sshtest-pw"), root);
        // Answers in order: the passphrase if the file is encrypted, then the name the key is
        // stored under.
        prompt.texts = answers;
        String result = app.getFactory().getAttribute(
                source.resolvePath(root[0], ".ssh/" + file), prompt);
        source.disconnect();
        assertEquals(Messages.getInstance().getText(236) + " " + file, result);
        // With an empty password, only the key can log in.
        Bookmark b = bookmark("");
        b.setProperty(Bookmark.KEY_SSH_KEY, file);
        AbstractFileSystem fs = connect(b, root);
        assertEquals("/home/sshtest", root[0].toString());
        fs.disconnect();
    }

    @Test
    public void encryptedRsaKeyLogin() throws Exception {
        keyLogin("id_rsa_enc", new String[] { "key-pw", "id_rsa_enc" });
    }

    @Test
    public void dsaKeyLogin() throws Exception {
        keyLogin("id_dsa", new String[] { "id_dsa" });
    }

    /** PuTTY key files made by puttygen (format 2): RSA plain, DSA encrypted. */
    @Test
    public void puttyKeyFileLogin() throws Exception {
        keyLogin("id_rsa.ppk", new String[] { "id_rsa.ppk" });
        keyLogin("id_dsa_enc.ppk", new String[] { "ppk-pw", "id_dsa_enc.ppk" });
    }

    @Test
    public void puttyKeyFileWithAWrongPassphraseIsRefused() throws Exception {
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem source = connect(bookmark("sshtest-pw"), root);
        prompt.texts = new String[] { "wrong", "never asked" };
        try {
            app.getFactory().getAttribute(source.resolvePath(root[0], ".ssh/id_dsa_enc.ppk"), prompt);
            fail("key unlocked with a wrong passphrase");
        } catch (ConnectionException e) {
            // The second text is still queued, so the refusal came after the first passphrase.
            assertEquals(1, prompt.texts.length);
        } finally {
            source.disconnect();
        }
    }

    /** An SFTP bookmark behind an SSH gate bookmark: the session runs in a direct-tcpip channel. */
    @Test
    public void sftpThroughAnSshGate() throws Exception {
        Bookmark gate = new Bookmark(Bookmark.TYPE_SSH_GATE, HOST, PORT, "sshtest", "sshtest-pw");
        gate.setProperty(Bookmark.KEY_NAME, "gate");
        Bookmark.save(gate);
        Bookmark b = bookmark("sshtest-pw");
        // The proxy refers to the gate by its saved name.
        b.setProperty(Bookmark.KEY_PROXY, "gate");
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem fs = connect(b, root);
        try {
            assertTrue(fs.getFactory().getParent() instanceof SshGateFactory);
            // A timestamped name avoids clashing with files left by earlier runs.
            FileEntry f = fs.resolvePath(root[0], "g" + System.currentTimeMillis() + ".bin");
            // 70000 bytes take many 4096-byte reads.
            byte[] data = data(70000);
            upload(fs, f, data, 0, data.length, false);
            assertTrue(ByteUtil.areEqual(data, download(fs, f, 0)));
            fs.deleteFileWithListener(f, null, prompt);
        } finally {
            fs.disconnect();
            // as a closed tab does: the gate's session too
            fs.getFactory().shutdown();
        }
    }

    @Test
    public void uploadDownloadRenameMkdirDelete() throws Exception {
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem fs = connect(bookmark("sshtest-pw"), root);
        try {
            String name = "t" + System.currentTimeMillis();
            FileEntry dir = fs.makeDirectory(root[0], name, prompt);
            assertTrue(new File("/home/sshtest/" + name).isDirectory());
            FileEntry f = fs.resolvePath(dir, "a.bin");
            byte[] data = data(100000);
            upload(fs, f, data, 0, data.length, false);
            assertEquals(data.length, new File("/home/sshtest/" + name + "/a.bin").length());
            FileEntry listed = child(fs.list(dir, false, prompt), "a.bin");
            assertEquals(data.length, listed.getSize());
            assertTrue(ByteUtil.areEqual(data, download(fs, listed, 0)));

            // After rename the entry points to b.bin: a.bin is gone and listed still exists.
            fs.rename(listed, "b.bin", prompt);
            assertFalse(fs.checkExists(fs.resolvePath(dir, "a.bin"), prompt));
            assertTrue(fs.checkExists(listed, prompt));
            fs.deleteFileWithListener(listed, null, prompt);
            assertFalse(fs.checkExists(listed, prompt));
            fs.removeDirectory(dir, prompt);
            assertFalse(new File("/home/sshtest/" + name).exists());
            try {
                // Removing the now missing directory must fail without a retry.
                fs.removeDirectory(dir, prompt);
                fail("removed a missing directory");
            } catch (ConnectionException e) {
                assertFalse(e.isRetryable());
            }
        } finally {
            fs.disconnect();
        }
    }

    @Test
    public void resumedUploadAndReadFromOffset() throws Exception {
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem fs = connect(bookmark("sshtest-pw"), root);
        try {
            FileEntry f = fs.resolvePath(root[0], "r" + System.currentTimeMillis() + ".bin");
            byte[] data = data(50000);
            upload(fs, f, data, 0, 20000, false);
            upload(fs, f, data, 20000, 30000, true);
            assertTrue(ByteUtil.areEqual(data, download(fs, f, 0)));
            // Reading from 45000 returns only the last 5000 bytes.
            assertTrue(ByteUtil.areEqual(ByteUtil.subArray(data, 45000, 5000), download(fs, f, 45000)));
            // a new upload replaces the file
            upload(fs, f, data, 0, 1000, false);
            assertEquals(1000, download(fs, f, 0).length);
            fs.deleteFileWithListener(f, null, prompt);
        } finally {
            fs.disconnect();
        }
    }

    /**
     * The session with other algorithms than the defaults pick: group exchange, SHA-1 MACs, the
     * truncated MACs, CBC, triple DES.
     */
    @Test
    public void sessionWithOtherAlgorithms() throws Exception {
        // Each row gives the key exchange, the MAC and the cipher; the MAC and cipher are used for
        // both directions.
        String[][] choices = {
            { "diffie-hellman-group-exchange-sha1", "hmac-sha1", "aes256-ctr" },
            { "diffie-hellman-group1-sha1", "hmac-sha1-96", "aes128-cbc" },
            { "diffie-hellman-group1-sha1", "hmac-md5-96", "3des-cbc" },
        };
        for (int i = 0; i < choices.length; i++) {
            Bookmark b = bookmark("sshtest-pw");
            SshConfig config = new SshConfig(prompt, b, app.getFactory().getHostKeys());
            // The properties field is private, so it is reached by reflection.
            java.lang.reflect.Field f = SshConfig.class.getDeclaredField("properties");
            f.setAccessible(true);
            Hashtable properties = (Hashtable) f.get(config);
            properties.put("kex", choices[i][0]);
            properties.put("mac.c2s", choices[i][1]);
            properties.put("mac.s2c", choices[i][1]);
            properties.put("cipher.c2s", choices[i][2]);
            properties.put("cipher.s2c", choices[i][2]);
            SshSession session = new SshSession(config);
            session.setUserName("sshtest");
            session.setHost(HOST);
            session.setPort(PORT);
            session.setConfig(b);
            // A plain socket, opened outside the file system layer.
            Socket socket = new Socket(HOST, PORT);
            try {
                session.connect(socket.getInputStream(), socket.getOutputStream(), prompt, 20);
                SftpChannel sftp = (SftpChannel) session.openChannel("sftp");
                // enough data for several packets each way
                java.util.Vector list = sftp.list("/usr/bin");
                // The entry count must exceed 100.
                assertTrue(choices[i][0], list.size() > 100);
                assertEquals("/home/sshtest", sftp.realPath("."));
                session.disconnect();
            } finally {
                socket.close();
            }
        }
    }

    /** A PEM key file with CR line ends (as saved on classic Mac OS) imports as with LF ones. */
    @Test
    public void pemKeyWithCarriageReturnLineEndsLogsIn() throws Exception {
        FileEntry[] root = new FileEntry[1];
        AbstractFileSystem fs = connect(bookmark("sshtest-pw"), root);
        byte[] pem = download(fs, fs.resolvePath(root[0], ".ssh/id_rsa"), 0);
        // Latin-1 maps bytes one to one, so only each LF changes to CR.
        byte[] cr = ByteUtil.decodeLatin1(pem, 0, pem.length).replace('\n', '\r').getBytes("ISO-8859-1");
        upload(fs, fs.resolvePath(root[0], ".ssh/id_rsa_cr"), cr, 0, cr.length, false);
        fs.disconnect();
        try {
            keyLogin("id_rsa_cr", new String[] { "id_rsa_cr" });
        } finally {
            // Runs even if the login fails, so id_rsa_cr is always removed.
            fs = connect(bookmark("sshtest-pw"), root);
            fs.deleteFileWithListener(fs.resolvePath(root[0], ".ssh/id_rsa_cr"), null, prompt);
            fs.disconnect();
        }
    }
}
