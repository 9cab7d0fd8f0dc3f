import java.io.IOException;

/**
 * What the rest of the code reaches through SettingsStore.app: logs, crypto helpers, services,
 * licence state and screen switching. LicensedApplication implements it, MainApp completes it.
 */
public interface Application {

    /** Receives each log entry when log forwarding is on. */
    void appendLog(String entry);

    boolean canSendLog();

    void closeTask();

    ConnectionFactory createFactory(Bookmark server) throws ConnectionException;

    Crypter createReader(byte[] key);

    Application.ActivityLog getActivityLog();

    AttributeProvider getAttributes();

    Crypter getCipher(byte[] key);

    Encryptor getConfig();

    DataStore getErrorLog();

    DataStore getPrimaryLog();

    PluginFactory getFactory();

    AddressBookFile getHostKeyStore();

    String getName();

    Application.Random getRandom();

    /**
     * Read-only for callers; the array shape is whatever the implementation returns.
     */
    long[] getSizes();

    Object getSshContext();

    String getVersion();

    void hide();

    boolean isInitialized();

    boolean isLicensed();

    boolean isTaskShown();

    AbstractFileSystem lookupService(Bookmark server) throws ConnectionException;

    boolean sendPacket(byte[] rawLicense) throws IOException;

    void setEnabled(boolean enabled);

    void show(ListBase list);

    void showPrevious();

    void showTask(UiCommand task, StatusPanel progress);

    void shutdown();

    void writeBytes(byte[] rawLicense);

    Screen getRootScreen();

    void pushScreen(Screen s);

    java.util.Timer getTimer();

    Connection2 createConnection(UserPrompt prompt);

    AddressBookFile getCertificateStore();

    String readToken() throws OperationException;

    boolean isActive();

    String getDefaults();

    /** A faster block cipher engine for the mode, or null to use the built-in code. */
    Entry getCipherEngine(int mode);

    /** Wraps a gzip encoded stream so that it reads the decoded bytes. */
    java.io.InputStream createGzipStream(java.io.InputStream in);

    /** The bookmark store. */
    RecordStoreCache getAddressBook();

    /** Time stamps of user activity (repaints), for the idle logic. */
    public interface ActivityLog {
        /**
         * Takes the time of one repaint; the idle logic reads these time stamps.
         */
        void record(long time);
    }

    /** Random bytes for salts and padding. */
    public interface Random {
        /**
         * Writes length random bytes into buffer starting at offset.
         */
        void nextBytes(byte[] buffer, int offset, int length);

        /**
         * Also writes length random bytes into buffer starting at offset.
         */
        void fill(byte[] buffer, int offset, int length);
    }
}
