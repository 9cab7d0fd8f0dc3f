import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The application: product data, images and styles of the skin, the modules of this build,
 * logs, services and prompts. Set as SettingsStore.app before anything else is touched.
 */
public class MainApp extends LicensedApplication implements SyncApp {

    /** The MIDlet that started the application. */
    private MIDlet owner;

    public MainApp(MIDlet owner) {
        this.owner = owner;
    }

    // ---- MIDlet and product ------------------------------------------------------------------

    public MIDlet getOwner() {
        return owner;
    }

    public String getName() {
        throw new RuntimeException("GAP: MainApp.getName");
    }

    public String getVersion() {
        throw new RuntimeException("GAP: MainApp.getVersion");
    }

    public String getPlatformName() {
        throw new RuntimeException("GAP: MainApp.getPlatformName");
    }

    public String getProductName() {
        throw new RuntimeException("GAP: MainApp.getProductName");
    }

    public String getLocale() {
        throw new RuntimeException("GAP: MainApp.getLocale");
    }

    public long[] getSizes() {
        throw new RuntimeException("GAP: MainApp.getSizes");
    }

    public String[] getFeatures() {
        throw new RuntimeException("GAP: MainApp.getFeatures");
    }

    /** The protocol modules this client offers (Mobile and SFTP in this build). */
    public String[] getOptionalModules() {
        throw new RuntimeException("GAP: MainApp.getOptionalModules");
    }

    public boolean isDebugBuild() {
        throw new RuntimeException("GAP: MainApp.isDebugBuild");
    }

    public boolean isLoggingSupported() {
        throw new RuntimeException("GAP: MainApp.isLoggingSupported");
    }

    public boolean supportsScreenshot() {
        throw new RuntimeException("GAP: MainApp.supportsScreenshot");
    }

    public void setLicenseText(String text) {
        throw new RuntimeException("GAP: MainApp.setLicenseText");
    }

    public boolean hasExtraOptions() {
        throw new RuntimeException("GAP: MainApp.hasExtraOptions");
    }

    public boolean hasAdvancedOptions() {
        throw new RuntimeException("GAP: MainApp.hasAdvancedOptions");
    }

    /** The product id defaults the proxy entries depend on. */
    public String getDefaults() {
        throw new RuntimeException("GAP: MainApp.getDefaults");
    }

    /** Text of the about box. */
    public String getMessageText() {
        throw new RuntimeException("GAP: MainApp.getMessageText");
    }

    // ---- licence -----------------------------------------------------------------------------

    public boolean isLicensed() {
        throw new RuntimeException("GAP: MainApp.isLicensed");
    }

    public boolean isTrialVersion() {
        throw new RuntimeException("GAP: MainApp.isTrialVersion");
    }

    public boolean isAvailable() {
        throw new RuntimeException("GAP: MainApp.isAvailable");
    }

    /** The key code that switches terminal tabs, or -1. */
    public int getLicenseState() {
        throw new RuntimeException("GAP: MainApp.getLicenseState");
    }

    public void loadBytes(byte[] license) throws IOException {
        throw new RuntimeException("GAP: MainApp.loadBytes");
    }

    // ---- state and services ------------------------------------------------------------------

    public boolean isInitialized() {
        throw new RuntimeException("GAP: MainApp.isInitialized");
    }

    public AbstractFileSystem lookupService(Bookmark server) throws ConnectionException {
        throw new RuntimeException("GAP: MainApp.lookupService");
    }

    public Service lookupService(ServiceType type) throws OperationException {
        throw new RuntimeException("GAP: MainApp.lookupService");
    }

    public ConnectionFactory createFactory(Bookmark server) throws ConnectionException {
        throw new RuntimeException("GAP: MainApp.createFactory");
    }

    public ServiceFactory createFactory(ServiceType type) throws OperationException {
        throw new RuntimeException("GAP: MainApp.createFactory");
    }

    public Connection createConnection(HostProfile profile) {
        throw new RuntimeException("GAP: MainApp.createConnection");
    }

    public Connection2 createConnection(UserPrompt prompt) {
        throw new RuntimeException("GAP: MainApp.createConnection");
    }

    public AddressBookFile getCertificateStore() {
        throw new RuntimeException("GAP: MainApp.getCertificateStore");
    }

    public InputStream wrapInput(InputStream in) {
        throw new RuntimeException("GAP: MainApp.wrapInput");
    }

    /** This build has no faster engine than the built-in cipher code. */
    public Entry getCipherEngine(int mode) {
        return null;
    }

    public InputStream createGzipStream(InputStream in) {
        return new GzipInputStream(in);
    }

    public Crypter getCipher(byte[] key) {
        throw new RuntimeException("GAP: MainApp.getCipher");
    }

    /** Random bytes from the application's generator (getConfig). */
    public Application.Random getRandom() {
        final Encryptor generator = getConfig();
        return new Application.Random() {
            public void nextBytes(byte[] buffer, int offset, int length) {
                generator.write(buffer, offset, length);
            }

            public void fill(byte[] buffer, int offset, int length) {
                generator.write(buffer, offset, length);
            }
        };
    }

    public AttributeProvider getAttributes() {
        throw new RuntimeException("GAP: MainApp.getAttributes");
    }

    public PluginFactory getFactory() {
        throw new RuntimeException("GAP: MainApp.getFactory");
    }

    public RecordStoreCache getAddressBook() {
        throw new RuntimeException("GAP: MainApp.getAddressBook");
    }

    public boolean isLimitedVersion() {
        throw new RuntimeException("GAP: MainApp.isLimitedVersion");
    }

    public AddressBookFile getHostKeyStore() {
        throw new RuntimeException("GAP: MainApp.getHostKeyStore");
    }

    public Object getSshContext() {
        throw new RuntimeException("GAP: MainApp.getSshContext");
    }

    public TransferHandler getUiFactory() {
        throw new RuntimeException("GAP: MainApp.getUiFactory");
    }

    public FileOpener getDownloadHandler() {
        throw new RuntimeException("GAP: MainApp.getDownloadHandler");
    }

    public MainApp.Importer getImporter() {
        throw new RuntimeException("GAP: MainApp.getImporter");
    }

    public MainApp.BrowserFactory getDefaultEditor() {
        throw new RuntimeException("GAP: MainApp.getDefaultEditor");
    }

    public Bookmark getMailAccount() {
        throw new RuntimeException("GAP: MainApp.getMailAccount");
    }

    public Bookmark getServerAccount() {
        throw new RuntimeException("GAP: MainApp.getServerAccount");
    }

    public boolean hasServerAccount() {
        throw new RuntimeException("GAP: MainApp.hasServerAccount");
    }

    /** The proxy window when proxies are offered, else null. */
    public ProxySettingsWindow applyFilter(MainMenu menu) {
        throw new RuntimeException("GAP: MainApp.applyFilter");
    }

    // ---- logs --------------------------------------------------------------------------------

    public DataStore getPrimaryLog() {
        throw new RuntimeException("GAP: MainApp.getPrimaryLog");
    }

    public DataStore getSecondaryLog() {
        throw new RuntimeException("GAP: MainApp.getSecondaryLog");
    }

    public DataStore getErrorLog() {
        throw new RuntimeException("GAP: MainApp.getErrorLog");
    }

    public Application.ActivityLog getActivityLog() {
        throw new RuntimeException("GAP: MainApp.getActivityLog");
    }

    public void appendLog(String entry) {
        throw new RuntimeException("GAP: MainApp.appendLog");
    }

    public boolean canSendLog() {
        throw new RuntimeException("GAP: MainApp.canSendLog");
    }

    // ---- screens and tasks -------------------------------------------------------------------

    public void showScreen(Screen s) {
        throw new RuntimeException("GAP: MainApp.showScreen");
    }

    public void show(ListBase list) {
        throw new RuntimeException("GAP: MainApp.show");
    }

    public void showPrevious() {
        throw new RuntimeException("GAP: MainApp.showPrevious");
    }

    public void hide() {
        throw new RuntimeException("GAP: MainApp.hide");
    }

    public void showTask(UiCommand task, StatusPanel progress) {
        throw new RuntimeException("GAP: MainApp.showTask");
    }

    public MainApp.UiController createUiController() {
        throw new RuntimeException("GAP: MainApp.createUiController");
    }

    public boolean isTaskShown() {
        throw new RuntimeException("GAP: MainApp.isTaskShown");
    }

    public void closeTask() {
        throw new RuntimeException("GAP: MainApp.closeTask");
    }

    public void beginBusy() {
        throw new RuntimeException("GAP: MainApp.beginBusy");
    }

    public void endBusy() {
        throw new RuntimeException("GAP: MainApp.endBusy");
    }

    public boolean canAbort() {
        throw new RuntimeException("GAP: MainApp.canAbort");
    }

    public void abort() {
        throw new RuntimeException("GAP: MainApp.abort");
    }

    public void setActive(boolean active) {
        throw new RuntimeException("GAP: MainApp.setActive");
    }

    public void showMessage(String text) {
        throw new RuntimeException("GAP: MainApp.showMessage");
    }

    public void showMessage(String title, String text, boolean wait) {
        throw new RuntimeException("GAP: MainApp.showMessage");
    }

    public void showAlert(String title, String text, boolean wait) {
        throw new RuntimeException("GAP: MainApp.showAlert");
    }

    public String promptPassword(int attempt) throws OperationException {
        throw new RuntimeException("GAP: MainApp.promptPassword");
    }

    // ---- skin: images, button sets and styles --------------------------------------------------

    public EventData getSkin() {
        throw new RuntimeException("GAP: MainApp.getSkin");
    }

    public EventData getButtonStyle() {
        throw new RuntimeException("GAP: MainApp.getButtonStyle");
    }

    public Bitmap getItemStyle() {
        throw new RuntimeException("GAP: MainApp.getItemStyle");
    }

    public Bitmap getCommandListener() {
        throw new RuntimeException("GAP: MainApp.getCommandListener");
    }

    public ButtonSet getNormalButtonSet() {
        throw new RuntimeException("GAP: MainApp.getNormalButtonSet");
    }

    public ButtonSet getAltButtonSet() {
        throw new RuntimeException("GAP: MainApp.getAltButtonSet");
    }

    public ButtonSet getFocusAltButtonSet() {
        throw new RuntimeException("GAP: MainApp.getFocusAltButtonSet");
    }

    public ButtonSet getErrorButtonSet() {
        throw new RuntimeException("GAP: MainApp.getErrorButtonSet");
    }

    public ButtonSet getFocusErrorButtonSet() {
        throw new RuntimeException("GAP: MainApp.getFocusErrorButtonSet");
    }

    public Bitmap getMenuItemStyle() {
        throw new RuntimeException("GAP: MainApp.getMenuItemStyle");
    }

    public Bitmap getListItemStyle() {
        throw new RuntimeException("GAP: MainApp.getListItemStyle");
    }

    public Bitmap getNoFocusBackground() {
        throw new RuntimeException("GAP: MainApp.getNoFocusBackground");
    }

    public Bitmap getBookmarksImage() {
        throw new RuntimeException("GAP: MainApp.getBookmarksImage");
    }

    public Bitmap getClipboardImage() {
        throw new RuntimeException("GAP: MainApp.getClipboardImage");
    }

    public Bitmap getDirUpImage() {
        throw new RuntimeException("GAP: MainApp.getDirUpImage");
    }

    public Bitmap getEmailImage() {
        throw new RuntimeException("GAP: MainApp.getEmailImage");
    }

    public Bitmap getExitImage() {
        throw new RuntimeException("GAP: MainApp.getExitImage");
    }

    public Bitmap getFileImage() {
        throw new RuntimeException("GAP: MainApp.getFileImage");
    }

    public Bitmap getFileFocusImage() {
        throw new RuntimeException("GAP: MainApp.getFileFocusImage");
    }

    public Bitmap getFileOverImage() {
        throw new RuntimeException("GAP: MainApp.getFileOverImage");
    }

    public Bitmap getFileSelectImage() {
        throw new RuntimeException("GAP: MainApp.getFileSelectImage");
    }

    public Bitmap getFileSelectFocusImage() {
        throw new RuntimeException("GAP: MainApp.getFileSelectFocusImage");
    }

    public Bitmap getFileSelectOverImage() {
        throw new RuntimeException("GAP: MainApp.getFileSelectOverImage");
    }

    public Bitmap getFilesystemsImage() {
        throw new RuntimeException("GAP: MainApp.getFilesystemsImage");
    }

    public Bitmap getFolderImage() {
        throw new RuntimeException("GAP: MainApp.getFolderImage");
    }

    public Bitmap getFolderFocusImage() {
        throw new RuntimeException("GAP: MainApp.getFolderFocusImage");
    }

    public Bitmap getFolderOverImage() {
        throw new RuntimeException("GAP: MainApp.getFolderOverImage");
    }

    public Bitmap getFolderSelectImage() {
        throw new RuntimeException("GAP: MainApp.getFolderSelectImage");
    }

    public Bitmap getFolderSelectFocusImage() {
        throw new RuntimeException("GAP: MainApp.getFolderSelectFocusImage");
    }

    public Bitmap getFolderSelectOverImage() {
        throw new RuntimeException("GAP: MainApp.getFolderSelectOverImage");
    }

    public Bitmap getLeftRightImage() {
        throw new RuntimeException("GAP: MainApp.getLeftRightImage");
    }

    public Bitmap getLogImage() {
        throw new RuntimeException("GAP: MainApp.getLogImage");
    }

    public Bitmap getOkImage() {
        throw new RuntimeException("GAP: MainApp.getOkImage");
    }

    public Bitmap getRotate270Image() {
        throw new RuntimeException("GAP: MainApp.getRotate270Image");
    }

    public Bitmap getSettingsImage() {
        throw new RuntimeException("GAP: MainApp.getSettingsImage");
    }

    public Bitmap getScreenImage() {
        throw new RuntimeException("GAP: MainApp.getScreenImage");
    }

    /** The bookmark type that "Remote" connects with at once, or null to let the user choose. */
    public Byte getDefaultProfileType() {
        throw new RuntimeException("GAP: MainApp.getDefaultProfileType");
    }

    /** Fills host and other values of a new bookmark from the product defaults. */
    public void applyDefaultSettings(Bookmark bookmark) {
        throw new RuntimeException("GAP: MainApp.applyDefaultSettings");
    }

    /** The character encodings a terminal bookmark can choose from. */
    public String[] getDisabledFeatures() {
        throw new RuntimeException("GAP: MainApp.getDisabledFeatures");
    }

    /** Refreshes the browser views after a copy or delete; null when there is none. */
    public ViewRefresher getViewRefresher() {
        throw new RuntimeException("GAP: MainApp.getViewRefresher");
    }

    public Bitmap getSyncImage() {
        throw new RuntimeException("GAP: MainApp.getSyncImage");
    }

    // ---- helper types --------------------------------------------------------------------------

    /** Imports settings, keys or a licence from a file. Returns the message to show. */
    public interface Importer {
        String importFile(FileEntry file, UiCommand task) throws ConnectionException;
    }

    /** Shows windows over the main screen. */
    public interface UiController {
        void show(boolean modal, BrowserWindow window);

        void showWindow(boolean modal, BrowserWindow window);
    }

    /** Makes the browser tab for a remote file system. */
    public interface BrowserFactory {
        Session createBrowser(MainApp app, AbstractFileSystem fs, MainScreen screen, CacheBrowserNode task);
    }
}
