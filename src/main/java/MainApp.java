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

    /** Name of the settings store is SettingsStore.settingsName; these are the other stores. */
    private static final String BOOKMARK_STORE = "psbookmarks";
    private static final String KEY_STORE = "pskeys";
    private static final String CERTIFICATE_STORE = "pscerts";

    /** Days of use before the trial period ends (counted from "_41", the first run). */
    private static final long TRIAL_DAYS = 30;

    /** How long the trial notice shows before it can be closed, in milliseconds. */
    private static final long TRIAL_NOTICE_MILLIS = 3000;

    private RecordStoreCache settingsStore;
    private RecordStoreCache addressBook;
    private RecordStoreCache keyStore;
    private RecordStoreCache certificateStore;
    private PluginFactory factory;
    private SshContext sshContext;
    private FileOpener opener;
    private final java.util.Hashtable images = new java.util.Hashtable();
    private boolean initialized = false;
    /**
     * Set by showTask, cleared by closeTask.
     */
    private boolean taskShown = false;
    private boolean active = false;
    private boolean closed = false;
    /**
     * Counts beginBusy calls not yet matched by endBusy.
     */
    private int busy = 0;
    /**
     * The time last recorded through getActivityLog.
     */
    private long lastActivity = 0;

    public MIDlet getOwner() {
        return owner;
    }

    public String getName() {
        return "MobileFileManager";
    }

    public String getVersion() {
        // Without a MIDlet or its MIDlet-Version property the version falls back to "1.0".
        String v = owner == null ? null : owner.getAppProperty("MIDlet-Version");
        return v == null ? "1.0" : v;
    }

    public String getPlatformName() {
        return getProductName();
    }

    public String getProductName() {
        return "Mobile File Manager";
    }

    /** The version text of the about box. */
    public String getLocale() {
        return getVersion();
    }

    /** The product editions a licence may name (the long at offset 16 of a licence). */
    public long[] getSizes() {
        return new long[] { 1L };
    }

    public String[] getFeatures() {
        return new String[] { ServiceType.nameOf(ServiceType.SFTP) };
    }

    /** The protocol modules this client offers (Mobile and SFTP in this build). */
    public String[] getOptionalModules() {
        return new String[] { "Mobile", Bookmark.typeName(Bookmark.TYPE_SFTP) };
    }

    /** A debug build shows the logs; the MIDlet property or system property "Debug-Build" sets it. */
    public boolean isDebugBuild() {
        // The MIDlet property wins; the system property is read only when it is missing. Only the
        // exact text "true" turns debug on.
        String v = owner == null ? null : owner.getAppProperty("Debug-Build");
        if (v == null) {
            v = System.getProperty("Debug-Build");
        }
        return "true".equals(v);
    }

    public boolean isLoggingSupported() {
        return isDebugBuild();
    }

    /** The terminals (SSH and Telnet) are part of this build. */
    public boolean supportsScreenshot() {
        return true;
    }

    public void setLicenseText(String text) {
        setLabel(text);
    }

    /** SSH known hosts and keys are offered. */
    public boolean hasExtraOptions() {
        return supportsSftp();
    }

    /** SSL certificates are offered. */
    public boolean hasAdvancedOptions() {
        return true;
    }

    /** The product id defaults the proxy entries depend on. */
    public String getDefaults() {
        return getName();
    }

    /** Text of the about box. */
    public String getMessageText() {
        return getAboutText();
    }

    // ---- licence -----------------------------------------------------------------------------

    /** True only after a licence verified (checkLicense -3 or installLicense). */
    public boolean isLicensed() {
        return isActive();
    }

    public boolean isTrialVersion() {
        return !isLicensed();
    }

    /** Licensed, or still inside the trial period. */
    public boolean isAvailable() {
        return isLicensed() || getTrialDaysLeft() > 0;
    }

    /** Days left of the trial period, counted from the first run ("_41"). */
    public long getTrialDaysLeft() {
        // Without a first-run time no trial days are left, so isAvailable is false unless
        // licensed.
        Long first = (Long) SettingsStore.getValue("_41");
        if (first == null) {
            return 0;
        }
        // Whole days by truncating division: 10 days used leaves 20, 45 days gives max(0, 30 - 45)
        // = 0.
        long used = (System.currentTimeMillis() - first.longValue()) / 86400000L;
        // A clock set back a full day or more before the first run also gives 0; less than a day
        // truncates to 0 days used.
        return used < 0 ? 0 : Math.max(0, TRIAL_DAYS - used);
    }

    /** The key code that switches terminal tabs, or -1: this build has none. */
    public int getLicenseState() {
        return -1;
    }

    /** Installs a licence file; one that does not verify is refused with message 75. */
    public void loadBytes(byte[] license) throws IOException {
        try {
            installLicense(license);
        } catch (OperationException e) {
            // Only the message is kept; the OperationException itself is not attached.
            throw new IOException(e.getMessage());
        }
    }

    // ---- state and services ------------------------------------------------------------------

    public boolean isInitialized() {
        return initialized;
    }

    /** The file system of a bookmark: local files, SFTP (also under an SSH terminal), Telnet's root. */
    public AbstractFileSystem lookupService(Bookmark server) throws ConnectionException {
        // Types are compared as byte values, not as Byte objects, so equal types match whatever
        // instance holds them.
        byte type = server.getType().byteValue();
        if (type == Bookmark.TYPE_MOBILE.byteValue()) {
            return new LocalFileInterface(server);
        }
        if (type == Bookmark.TYPE_TELNET.byteValue() || type == Bookmark.TYPE_SSH_TERMINAL.byteValue()) {
            return new TerminalFileSystem(server);
        }
        if (type == Bookmark.TYPE_SFTP.byteValue()) {
            return new SftpFileSystem(server);
        }
        // Any other type is refused rather than given a default file system.
        throw new ConnectionException(Messages.getInstance().getString(192),
                Bookmark.typeName(server.getType()) + " is not offered by this build.");
    }

    /** No services are registered by type in this build. */
    public Service lookupService(ServiceType type) throws OperationException {
        throw new OperationException(Messages.getInstance().getString(192), "no service");
    }

    /** The connection chain of a bookmark: through its proxy or gate when it names one. */
    public ConnectionFactory createFactory(Bookmark server) throws ConnectionException {
        ConnectionFactory parent = null;
        String proxy = server.getProperty(Bookmark.KEY_PROXY);
        // An empty value and "NONE" both mean no proxy; proxyLoops must apply the same test.
        if (proxy != null && proxy.length() > 0 && !proxy.equals("NONE")) {
            Bookmark hop = Bookmark.find(proxy);
            if (hop == null) {
                throw new ConnectionException(Messages.getInstance().getString(192),
                        "Proxy not found: " + proxy);
            }
            // Checked before the recursion below, which would never end on a proxy cycle.
            if (proxyLoops(server)) {
                throw new ConnectionException(Messages.getInstance().getString(192),
                        "Proxy loop: " + proxy);
            }
            // The proxy's factory is built first and becomes the parent, so the first hop ends up
            // at the root of the parent chain.
            parent = createFactory(hop);
        }
        // A gate returns before the chain check below.
        if (server.isSshGate()) {
            return new SshGateFactory(parent, server);
        }
        ConnectionFactory factory = new ConnectionFactory(parent, server);
        // Proxies skip the check; the target checks the whole chain once, including every proxy
        // built by the recursion.
        if (!server.isProxy()) {
            // the whole chain, first hop to target, as ServerChain checks it
            int n = 0;
            // Counts the hops, then fills from the end: getParent walks from the target back to
            // the first hop, so target T through P1, whose proxy is P2, gives {P2, P1, T}.
            for (ConnectionFactory f = factory; f != null; f = f.getParent()) n++;
            Bookmark[] chain = new Bookmark[n];
            for (ConnectionFactory f = factory; f != null; f = f.getParent()) chain[--n] = f.getBookmark();
            new ServerChain(chain).validate();
        }
        return factory;
    }

    /** True when following the proxy entries from server comes back to a bookmark already passed. */
    private static boolean proxyLoops(Bookmark server) {
        java.util.Vector seen = new java.util.Vector();
        // Bookmarks are compared with Vector.contains; the walk ends where a proxy name finds no
        // bookmark.
        for (Bookmark b = server; b != null; ) {
            if (seen.contains(b)) {
                return true;
            }
            seen.addElement(b);
            String p = b.getProperty(Bookmark.KEY_PROXY);
            b = (p != null && p.length() > 0 && !p.equals("NONE")) ? Bookmark.find(p) : null;
        }
        return false;
    }

    public ServiceFactory createFactory(ServiceType type) throws OperationException {
        throw new OperationException(Messages.getInstance().getString(192), "no service");
    }

    /** Sessions are opened through ConnectionFactory; no host profile has a connection of its own. */
    public Connection createConnection(HostProfile profile) {
        return null;
    }

    /** A plain socket connection (socket:// through the MIDP Connector). */
    public Connection2 createConnection(UserPrompt prompt) {
        return new SocketStreamConnection();
    }

    public AddressBookFile getCertificateStore() {
        // Each store is created on first use and kept for the rest of the run.
        if (certificateStore == null) {
            certificateStore = new RecordStoreCache(CERTIFICATE_STORE, null);
        }
        return certificateStore;
    }

    public InputStream wrapInput(InputStream in) {
        return in;
    }

    /** This build has no faster engine than the built-in cipher code. */
    public Entry getCipherEngine(int mode) {
        return null;
    }

    public InputStream createGzipStream(InputStream in) {
        return new GzipInputStream(in);
    }

    /** A crypter keyed with key, or with the master password's key when key is null. */
    public Crypter getCipher(byte[] key) {
        return createReader(key != null ? key : SettingsStore.getKeyBytes());
    }

    /** Random bytes from the application's generator (getConfig). */
    public Application.Random getRandom() {
        // The generator is fetched once; both methods fill the requested range from it.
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

    /** The SSH keys, as the settings export reads them. */
    public AttributeProvider getAttributes() {
        return getFactory();
    }

    /** The SSH keys and known hosts, kept in the key store. */
    public PluginFactory getFactory() {
        if (factory == null) {
            factory = new PluginFactory(getHostKeyStore());
        }
        return factory;
    }

    public RecordStoreCache getAddressBook() {
        if (addressBook == null) {
            addressBook = new RecordStoreCache(BOOKMARK_STORE, null);
        }
        return addressBook;
    }

    /**
     * This build is no limited edition: a trial shows "Activate/Enter Key" (the licence checks
     * stay in isLicensed and isAvailable).
     */
    public boolean isLimitedVersion() {
        return false;
    }

    public AddressBookFile getHostKeyStore() {
        if (keyStore == null) {
            keyStore = new RecordStoreCache(KEY_STORE, null);
        }
        return keyStore;
    }

    public Object getSshContext() {
        if (sshContext == null) {
            sshContext = new SshContext(getFactory().getHostKeys());
        }
        return sshContext;
    }

    /** Opens files with other programs (JSR-211). */
    public TransferHandler getUiFactory() {
        return getDownloadHandler();
    }

    public FileOpener getDownloadHandler() {
        if (opener == null) {
            opener = new FileOpener(this);
        }
        return opener;
    }

    /** Imports an SSH key file into the key store. */
    public MainApp.Importer getImporter() {
        return new MainApp.Importer() {
            public String importFile(FileEntry file, UiCommand task) throws ConnectionException {
                getFactory().getAttribute(file, task);
                return Messages.getInstance().getString(236);
            }
        };
    }

    /** Terminal bookmarks open in a terminal tab. */
    public MainApp.BrowserFactory getDefaultEditor() {
        return new MainApp.BrowserFactory() {
            public Session createBrowser(MainApp app, AbstractFileSystem fs, MainScreen screen,
                    CacheBrowserNode task) throws ConnectionException {
                return ((TerminalFileSystem) fs).openTerminal(app, screen, task);
            }
        };
    }

    /** Files are sent by e-mail through the file opener. */
    public FileOpener getMailAccount() {
        return getDownloadHandler();
    }

    /** Files are opened with other programs through the file opener. */
    public FileOpener getServerAccount() {
        return getDownloadHandler();
    }

    public boolean hasServerAccount() {
        return getServerAccount() != null;
    }

    /**
     * The separate proxy window of the main menu. Proxies are offered only by the product whose
     * name the settings windows test for, which this build is not: there is none.
     */
    public ProxySettingsWindow applyFilter(MainMenu menu) {
        return null;
    }

    // ---- logs --------------------------------------------------------------------------------

    /** The SSH keys and known hosts: encrypted with the master password's key. */
    public DataStore getPrimaryLog() {
        // The cast holds because getHostKeyStore only ever creates a RecordStoreCache.
        return (RecordStoreCache) getHostKeyStore();
    }

    /** The bookmarks (each entry encrypted by Bookmark.encode). */
    public DataStore getSecondaryLog() {
        return getAddressBook();
    }

    /** The SSL certificates: encrypted with the master password's key. */
    public DataStore getErrorLog() {
        return (RecordStoreCache) getCertificateStore();
    }

    public Application.ActivityLog getActivityLog() {
        return new Application.ActivityLog() {
            public void record(long time) {
                // Only the latest time is kept.
                lastActivity = time;
            }
        };
    }

    /** Log forwarding prints each entry on the console. */
    public void appendLog(String entry) {
        System.out.println(entry);
    }

    public boolean canSendLog() {
        return isDebugBuild();
    }

    // ---- screens and tasks -------------------------------------------------------------------

    /**
     * Prompts and tasks push screens from the worker thread: they are handed to the UI thread, and
     * the caller waits, so a prompt reads the screen to go back to after the last push.
     */
    public void pushScreen(Screen s) {
        // On the UI thread the screen is pushed directly; waiting there for itself would block
        // forever.
        if (!Device.current().isOnEdt()) {
            final Screen screen = s;
            // An array, so the inner class can set the flag the caller waits for.
            final boolean[] done = new boolean[1];
            Device.current().runOnEdt(new Runnable() {
                public void run() {
                    // Runs on the UI thread, so this call reaches super.pushScreen.
                    pushScreen(screen);
                    done[0] = true;
                }
            });
            Device.current().waitUntil(new Condition() {
                public boolean isValid() {
                    return done[0];
                }
            });
            return;
        }
        super.pushScreen(s);
    }

    public void showScreen(Screen s) {
        pushScreen(s);
    }

    public void show(ListBase list) {
        list.showWindow();
    }

    /** Back to the selected tab, or to the main menu when none is open. */
    public void showPrevious() {
        // The tab is taken now, not when the runnable runs.
        final Session tab = TabRegistry.getSelected();
        Device.current().runOnEdt(new Runnable() {
            public void run() {
                if (tab != null) {
                    tab.show();
                } else {
                    new MainMenu(MainApp.this).showWindow();
                }
            }
        });
    }

    /** The running task goes on in the background. */
    public void hide() {
        closeTask();
    }

    public void showTask(UiCommand task, StatusPanel progress) {
        taskShown = true;
        // The progress panel replaces the current screen; closeTask clears the flag again.
        setScreen(progress);
    }

    public MainApp.UiController createUiController() {
        return new MainApp.UiController() {
            public void show(boolean modal, BrowserWindow window) {
                window.showWindow();
            }

            public void showWindow(boolean modal, BrowserWindow window) {
                window.showWindow();
            }
        };
    }

    /** True while the progress screen is on show (a prompt of the task may have replaced it). */
    public boolean isTaskShown() {
        return taskShown && getRootScreen() == AppInstance.getInstance().getProgress();
    }

    public void closeTask() {
        taskShown = false;
        refresh();
    }

    public synchronized void beginBusy() {
        busy++;
    }

    public synchronized void endBusy() {
        // An unmatched endBusy leaves the count at 0 rather than negative.
        if (busy > 0) {
            busy--;
        }
    }

    /** A running task is stopped, not aborted: the progress screen offers no abort. */
    public boolean canAbort() {
        return false;
    }

    public void abort() {
        shutdown();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** A short note: on the progress screen while a task shows, else in the log. */
    public void showMessage(String text) {
        // Tests the flag only, not isTaskShown, so a note reaches the progress panel even while a
        // prompt covers it.
        if (taskShown) {
            AppInstance.getInstance().getProgress().setMessage(text);
        } else {
            Logger.getLogger(MainApp.class).info(text);
        }
    }

    /** A message with an OK key; with wait the calling (worker) thread blocks until OK. */
    public void showMessage(String title, String text, boolean wait) {
        final String t = title;
        final String m = text;
        // ask blocks its caller and must not run on the UI thread: only a worker that wants to
        // wait calls it directly; otherwise a new thread shows the message.
        if (wait && !Device.current().isOnEdt()) {
            ask(t, m, false, false);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ask(t, m, false, false);
            }
        }).start();
    }

    /**
     * Draws the user's attention (input required) with the device's alert sound; with wait the
     * progress screen gives way, so the input screen pushed next is seen.
     */
    public void showAlert(String title, String text, boolean wait) {
        // Any Throwable is swallowed, so a device without sound support still goes on.
        try {
            javax.microedition.lcdui.AlertType.INFO.playSound(
                    javax.microedition.lcdui.Display.getDisplay(owner));
        } catch (Throwable t) {
            // no sound on this device
        }
        if (wait) {
            refresh();
        }
    }

    /** Asks for the master password; after a wrong one (attempt > 0) says so. Null: cancelled. */
    public String promptPassword(int attempt) throws OperationException {
        String text = Messages.get(90);
        if (attempt > 0) {
            // After a wrong password, message 166 goes before the prompt text.
            text = Messages.get(166) + "\n" + text;
        }
        return ask(Messages.get(14), text, true, true);
    }

    /** Asks for the master password of a first run (message 119). Null or empty: none is set. */
    public String promptNewPassword() {
        return ask(Messages.get(14), Messages.get(119), true, true);
    }

    /**
     * Shows a prompt and blocks the calling thread (never the UI thread) until a key is pressed.
     * With input, returns the typed text or null for Cancel; else the label of the key.
     */
    private String ask(String title, String text, boolean input, boolean secret) {
        // result is the answer slot and also the monitor this thread waits on; both callbacks are
        // given it.
        final String[] result = new String[] { null };
        StatusPanel panel;
        ToolItem ok = new ToolItem(Messages.getInstance().getString(30), getOkImage());
        ok.setSelected(true);
        if (input) {
            InputScreen in = new InputScreen(this, title, text, secret);
            ToolItem cancel = new ToolItem(Messages.getInstance().getString(27), getExitImage());
            cancel.setFlat(true);
            in.addItem(ok);
            in.addItem(cancel);
            in.setListener(new InputCallback(null, result, cancel, in));
            panel = in;
        } else {
            panel = new StatusPanel(this);
            panel.setHeader(title == null ? "" : title);
            panel.setMessage(text);
            panel.addItem(ok);
            panel.setListener(new ChoiceCallback(null, result));
        }
        // Not cancelable, so the prompt ends only through its keys.
        panel.setCancelable(false);
        // a progress screen gives way, and the screen shown before the prompt comes back after it
        refresh();
        Screen back = getCurrentScreen();
        synchronized (result) {
            // Pushing while holding the lock means an answer given at once cannot notify before
            // wait starts, so the notification is not lost.
            pushScreen(panel);
            try {
                result.wait();
            } catch (InterruptedException e) {
                // answered as cancelled
            }
        }
        refresh();
        pushScreen(back);
        return result[0];
    }

    // ---- the start ---------------------------------------------------------------------------

    /** Sets the program going: the start sequence runs on a thread of its own (it prompts). */
    public void start() {
        if (isDebugBuild()) {
            // a debug build keeps its log for the Logs page and bug reports
            Logger.setLevel(1);
        }
        // The sequence prompts, and ask must not block the UI thread, so it runs on a thread of
        // its own.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // False means the password prompt was cancelled: no main menu is shown and the
                    // thread ends.
                    if (openSettings()) {
                        showTrialNotice();
                        Device.current().runOnEdt(new Runnable() {
                            public void run() {
                                new MainMenu(MainApp.this).showWindow();
                                // Sync tasks start only after the main menu is shown, on the UI
                                // thread.
                                SyncTask.startAll(MainApp.this);
                            }
                        });
                    }
                } catch (Throwable t) {
                    Logger.getLogger(MainApp.class).errorCause("start failed", t);
                    t.printStackTrace();
                }
            }
        }, "start").start();
    }

    /**
     * Loads the settings store, checks the master password (set on the first run, asked on later
     * ones), then opens the encrypted stores and the bookmarks. False when the user cancelled.
     */
    public boolean openSettings() throws OperationException, ConnectionException {
        if (settingsStore == null) {
            settingsStore = new RecordStoreCache(SettingsStore.settingsName, null);
        }
        // The store must be initialised before any value is read below.
        SettingsStore.init(settingsStore);
        restoreKeyBytes();
        reset();
        boolean firstRun = SettingsStore.getValue("_27") == null;
        if (!checkPassword()) {
            return false;
        }
        // Stores and bookmarks are loaded before the new password is set, so connect re-encodes
        // the loaded bookmarks.
        openStores();
        if (firstRun) {
            String password = promptNewPassword();
            // Cancel or an empty password skips connect, so no master password is set.
            if (password != null && password.length() > 0) {
                connect(password);
            }
        }
        if (checkLicense() == -3) {
            setEnabled(true);
        }
        // Set only on success; a cancelled start leaves it false.
        initialized = true;
        return true;
    }

    /** Gives the key and certificate stores the master key, loads them and the bookmarks. */
    private void openStores() throws ConnectionException {
        byte[] key = SettingsStore.getKeyBytes();
        DataStore[] stores = new DataStore[] { getPrimaryLog(), getErrorLog() };
        for (int i = 0; i < stores.length; i++) {
            // A store already loaded is left as it is, so calling this again neither re-keys nor
            // reloads it.
            if (!stores[i].isLoaded()) {
                // The crypter must be in place before load reads the records.
                stores[i].setCrypter(createReader(key));
                stores[i].load();
            }
        }
        Bookmark.load();
        SignOn.load();
    }

    /** Re-keys the stores with the new password; the bookmarks are encoded again with it. */
    public void connect(String password) throws OperationException {
        super.connect(password);
        // Only bookmarks of types 5 and 3 are saved again with the new key; others are not saved
        // here.
        Bookmark[] all = Bookmark.getByType(5);
        for (int i = 0; i < all.length; i++) {
            Bookmark.save(all[i]);
        }
        all = Bookmark.getByType(3);
        for (int i = 0; i < all.length; i++) {
            Bookmark.save(all[i]);
        }
    }

    /** Without a licence: the trial notice, closable once its time has run. */
    private void showTrialNotice() {
        if (isLicensed()) {
            return;
        }
        // flags is shared with SetupTask and TransferJob; flags[0] turning true ends the wait
        // below.
        boolean[] flags = new boolean[] { false, true };
        StatusPanel panel = new StatusPanel(this);
        // Inside the trial: licence text and days left; after it: message 75.
        String title = isAvailable() ? getLicenseText() + "\n" + getTrialDaysLeft() + " "
                + Messages.get(87) : Messages.get(75);
        Device.current().runOnEdt(new SetupTask(this, panel, title, getOkImage(), flags));
        // Runs apart with TRIAL_NOTICE_MILLIS, so this thread can block waiting for the notice.
        new Thread(new TransferJob(this, panel, TRIAL_NOTICE_MILLIS, flags)).start();
        synchronized (flags) {
            // The loop re-checks the flag after every wake-up; an interrupt ends the wait early.
            while (!flags[0]) {
                try {
                    flags.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /** Ends the program: the UI, timers and services, then the MIDlet. */
    public void shutdown() {
        // A second call returns at once, so the MIDlet is destroyed only once.
        if (closed) {
            return;
        }
        closed = true;
        super.shutdown();
        if (owner != null) {
            // Tells the platform the MIDlet has ended; without an owner only the application shuts
            // down.
            owner.notifyDestroyed();
        }
    }

    // ---- skin: images, button sets and styles --------------------------------------------------

    /** An image of the skin from /img (blank placeholders in this build), loaded once. */
    private Bitmap image(String name) {
        // Each name is loaded once and cached; later calls share the same Bitmap.
        Bitmap b = (Bitmap) images.get(name);
        if (b == null) {
            b = Bitmap.load("/img/" + name + ".png");
            images.put(name, b);
        }
        return b;
    }

    private ButtonSet buttonSet(String name) {
        // A new ButtonSet per call, sharing the cached image.
        ButtonSet set = new ButtonSet();
        set.setImage(image(name));
        return set;
    }

    /** The style of choice lists. */
    public EventData getSkin() {
        // A new style per call, so a caller can change its copy without touching others.
        EventData style = new EventData();
        style.setBgColor(0xE2E3E2);
        style.setFgColor(0x000000);
        return style;
    }

    /** The style of toolbar buttons. */
    public EventData getButtonStyle() {
        EventData style = new EventData();
        style.setBgColor(0xFFFFFF);
        style.setFgColor(0x000000);
        return style;
    }

    public ButtonSet getNormalButtonSet() {
        return buttonSet("button");
    }

    public ButtonSet getAltButtonSet() {
        return buttonSet("buttonalt");
    }

    public ButtonSet getFocusAltButtonSet() {
        return buttonSet("buttonaltfocus");
    }

    public ButtonSet getErrorButtonSet() {
        return buttonSet("buttonerror");
    }

    public ButtonSet getFocusErrorButtonSet() {
        return buttonSet("buttonerrorfocus");
    }

    public Bitmap getItemStyle() {
        return image("close");
    }

    public Bitmap getCommandListener() {
        return image("accept");
    }

    public Bitmap getMenuItemStyle() {
        return image("menuitem");
    }

    public Bitmap getListItemStyle() {
        return image("listitem");
    }

    public Bitmap getNoFocusBackground() {
        return image("tabinfo");
    }

    public Bitmap getBookmarksImage() {
        return image("bookmarks");
    }

    public Bitmap getClipboardImage() {
        return image("clipboard");
    }

    public Bitmap getDirUpImage() {
        return image("dirup");
    }

    public Bitmap getEmailImage() {
        return image("email");
    }

    public Bitmap getExitImage() {
        return image("exit");
    }

    public Bitmap getFileImage() {
        return image("file");
    }

    public Bitmap getFileFocusImage() {
        return image("filefocus");
    }

    public Bitmap getFileOverImage() {
        return image("fileover");
    }

    public Bitmap getFileSelectImage() {
        return image("fileselect");
    }

    public Bitmap getFileSelectFocusImage() {
        return image("fileselectfocus");
    }

    public Bitmap getFileSelectOverImage() {
        return image("fileselectover");
    }

    public Bitmap getFilesystemsImage() {
        return image("filesystems");
    }

    public Bitmap getFolderImage() {
        return image("folder");
    }

    public Bitmap getFolderFocusImage() {
        return image("folderfocus");
    }

    public Bitmap getFolderOverImage() {
        return image("folderover");
    }

    public Bitmap getFolderSelectImage() {
        return image("folderselect");
    }

    public Bitmap getFolderSelectFocusImage() {
        return image("folderselectfocus");
    }

    public Bitmap getFolderSelectOverImage() {
        return image("folderselectover");
    }

    public Bitmap getLeftRightImage() {
        return image("leftright");
    }

    public Bitmap getLogImage() {
        return image("log");
    }

    public Bitmap getOkImage() {
        return image("ok");
    }

    public Bitmap getRotate270Image() {
        return image("rotate270");
    }

    public Bitmap getSettingsImage() {
        return image("settings");
    }

    public Bitmap getScreenImage() {
        return image("screen");
    }

    public Bitmap getSyncImage() {
        return image("sync");
    }

    /** Remote connections let the user choose the bookmark type. */
    public Byte getDefaultProfileType() {
        return null;
    }

    /** Fills the default port of a new bookmark's type when none is set. */
    public void applyDefaultSettings(Bookmark bookmark) {
        String port = bookmark.getProperty(Bookmark.KEY_PORT);
        // A port already set is kept; only a missing or empty one gets the type's default.
        if (port == null || port.length() == 0) {
            bookmark.setProperty(Bookmark.KEY_PORT, "" + Bookmark.defaultPort(bookmark.getType()));
        }
    }

    /** The character encodings a terminal bookmark can choose from. */
    public String[] getDisabledFeatures() {
        return new String[] { "UTF-8", "ISO-8859-1", "US-ASCII" };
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
        Session createBrowser(MainApp app, AbstractFileSystem fs, MainScreen screen, CacheBrowserNode task) throws ConnectionException;
    }
}
