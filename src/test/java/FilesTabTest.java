import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browser tabs built for real without a window: MicroEmulator's display and fonts headless, and a
 * current MIDlet so that the skin's images load from the application's resources. The local file
 * system is FilesLocalTest's temporary JSR-75 root.
 */
public class FilesTabTest {

    /**
     * The clicking app, shared by all tests and set as SettingsStore.app so that the program's
     * screens reach it.
     */
    static Clicks app;
    static File disk;

    /** Presses, as the user would, the queued answers on the question screens shown, then Ok. */
    static class Clicks extends MainApp {
        final java.util.Vector answers = new java.util.Vector();
        final java.util.Vector questions = new java.util.Vector();

        Clicks() {
            super(null);
        }

        /**
         * Only question screens (StatusPanel) are answered; every other screen is dropped without
         * being shown. The first queued answer is taken off the queue, and with none left the Ok
         * label, Messages.get(30), is pressed.
         */
        public void pushScreen(Screen s) {
            if (!(s instanceof StatusPanel)) {
                return;
            }
            final StatusPanel panel = (StatusPanel) s;
            questions.addElement(panel);
            final String label = answers.isEmpty() ? Messages.get(30) : (String) answers.elementAt(0);
            if (!answers.isEmpty()) {
                answers.removeElementAt(0);
            }
            // The press runs on its own thread so that pushScreen returns to its caller before the
            // answer comes, as it would with a user.
            new Thread() {
                public void run() {
                    // Every button with the label is pressed, not just the first.
                    for (int i = 0; i < panel.itemList.getComponentCount(); i++) {
                        ChoiceList button = (ChoiceList) panel.itemList.getComponentAt(i);
                        if (button.getLabel().equals(label)) {
                            button.activate();
                        }
                    }
                }
            }.start();
        }

        StatusPanel progress;
        /** The screen in front when the closing Ok of the last task run was pressed. */
        Screen front;

        /**
         * Keeps the last panel so that run can press its Ok.
         */
        public void showTask(UiCommand task, StatusPanel panel) {
            super.showTask(task, panel);
            progress = panel;
        }

        /** Runs the task as the program does and presses Ok on its closing screen. */
        void run(UiCommand task) throws Exception {
            AppInstance.getInstance().enqueue(task);
            long end = System.currentTimeMillis() + 10000;
            // The task counts as done only once it is finished and no longer the running task;
            // waiting over 10 s fails the test.
            while (!task.isFinished() || AppInstance.getRunningTask(AppInstance.getInstance()) == task) {
                assertTrue("task still running", System.currentTimeMillis() < end);
                Thread.sleep(20);
                // Read once per pass, since showTask sets it from the task's thread.
                StatusPanel p = progress;
                for (int i = 0; p != null && i < p.itemList.getComponentCount(); i++) {
                    ChoiceList button = (ChoiceList) p.itemList.getComponentAt(i);
                    if (button.getLabel().equals(Messages.get(30))) {
                        // Taken just before the press, for closingTheLastTabShowsItsNoteUntilOk.
                        front = Device.getInstance().getCurrent();
                        button.activate();
                    }
                }
            }
        }

        /**
         * The next two question screens get a, then b.
         */
        void answer(String a, String b) {
            answers.addElement(a);
            answers.addElement(b);
        }
    }

    /** MicroEmulator's device without a window, with a current MIDlet for resource loading. */
    static void headlessDevice() {
        DrawTest.device();
        // without a MIDlet, MicroEmulator looks images up in the boot class path
        org.microemu.MIDletBridge.setThreadMIDletContext(new org.microemu.MIDletContext());
        // The lifecycle methods do nothing; the MIDlet is there only to be current.
        javax.microedition.midlet.MIDlet midlet = new javax.microedition.midlet.MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
        org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
    }

    @BeforeClass
    public static void device() throws Exception {
        // This must run before disk is read, since disk is copied from FilesLocalTest afterwards.
        FilesLocalTest.jsr75();
        headlessDevice();
        app = new Clicks();
        SettingsStore.app = app;
        // the program's canvas is on show: the tab shown puts its commands on the screen
        Device.getInstance().shown(true);
        disk = FilesLocalTest.disk;
    }

    @Before
    public void clean() {
        // Each test starts on an empty disk with no tabs; removal walks the array getTabs
        // returned.
        FilesLocalTest.clean(disk);
        Session[] tabs = TabRegistry.getTabs();
        for (int i = 0; i < tabs.length; i++) {
            TabRegistry.removeTab(tabs[i]);
        }
    }

    /** A Mobile tab as a connect opens it, registered for findByRoot. */
    static AbstractFileSystem tab() throws Exception {
        AbstractFileSystem fs = app.lookupService(Bookmark.createLocal());
        fs.connect(new FilesLocalTest.Answers(null));
        // Registering the tab is what lets findByRoot find its file system.
        TabRegistry.addTab(new BrowserContainer(MainScreen.create(app), app, fs, "Mobile"));
        return fs;
    }

    /** The paste of a cut, the user confirming the paste and the move. */
    static FileTransferTask paste(FileEntry[] files, FileEntry target) {
        // Both questions, the paste and the move, are answered Ok.
        app.answer(Messages.get(30), Messages.get(30));
        return new FileTransferTask(app, files, target, true);
    }

    static FileEntry entry(AbstractFileSystem fs, String path) throws Exception {
        FileEntry e = fs.resolvePath(null, path);
        fs.fetchAttributes(e, new FilesLocalTest.Answers(null));
        return e;
    }

    /** Connect, Mobile: the connect task opens a tab listing the roots, its list fire enters. */
    @Test
    public void connectMobileOpensATabOfTheRoots() throws Exception {
        app.run(new CacheBrowserNode(app, Bookmark.createLocal(), null));
        BrowserContainer tab = (BrowserContainer) TabRegistry.getSelected();
        FileListView list = tab.getFileList();
        assertEquals("/", tab.getCurrentFile().toString());
        // The root listing has two items, the second being /c.
        assertEquals(2, list.getSize());
        assertEquals("/c", list.getModel().getItemAt(1).toString());
        // The select command is checked after the tab is activated on the main screen.
        tab.activate(MainScreen.create(app));
        assertSame(tab.enterDirectoryAction, list.getSelectCommand());
    }

    /** A second tab opens in front; the tab's button switches to the next tab, round to the first. */
    @Test
    public void aNewTabIsShownAndTheTabButtonSwitches() throws Exception {
        app.run(new CacheBrowserNode(app, Bookmark.createLocal(), null));
        BrowserContainer first = (BrowserContainer) TabRegistry.getSelected();
        app.run(new CacheBrowserNode(app, Bookmark.createLocal(), null));
        ContainerRegistry shown = MainScreen.create(app).getContainer();
        // The second tab of the same name gets the suffix (1).
        assertEquals("Mobile(1)", ((BrowserContainer) shown.getCurrent()).getName());
        ((KeyPanel) ((BrowserContainer) shown.getCurrent()).getListing()).fireEvent(-1, -1);
        for (int i = 0; i < 100 && shown.getCurrent() != first; i++) {
            Thread.sleep(20);
        }
        assertSame(first, shown.getCurrent());
    }

    /** Disconnect/Close of the last tab: its note is on show until Ok, the main menu after it. */
    @Test
    public void closingTheLastTabShowsItsNoteUntilOk() throws Exception {
        app.run(new CacheBrowserNode(app, Bookmark.createLocal(), null));
        app.run(new AddTask(app, (BrowserContainer) TabRegistry.getSelected()));
        // The close task's note was still in front when its Ok was pressed.
        assertSame(app.progress, app.front);
    }

    /** Disconnect/Close of one tab: the tab left puts its own commands on the screen. */
    @Test
    public void theTabLeftAfterACloseTakesTheCommands() throws Exception {
        app.run(new CacheBrowserNode(app, Bookmark.createLocal(), null));
        BrowserContainer left = (BrowserContainer) TabRegistry.getSelected();
        app.run(new CacheBrowserNode(app, Bookmark.createLocal(), null));
        // Index 1 is the tab opened second, which is closed here.
        app.run(new AddTask(app, (BrowserContainer) TabRegistry.getTabs()[1]));
        assertSame(left.upAction, MainScreen.create(app).getDefaultCommand());
    }

    @Test
    public void aMoveDeletesItsSourcesOnlyAfterEveryCopy() throws Exception {
        AbstractFileSystem from = tab();
        AbstractFileSystem to = tab();
        new File(disk, "a").mkdir();
        new File(disk, "b").mkdir();
        FilesLocalTest.write(new File(disk, "a/one.bin"), 100);
        FilesLocalTest.write(new File(disk, "a/big.bin"), 6000);
        FileEntry target = entry(to, "/c/b/");

        // the second copy is refused (no licence, over 5120 bytes): nothing is deleted
        FileTransferTask refused = paste(new FileEntry[] { entry(from, "/c/a/one.bin"),
            entry(from, "/c/a/big.bin") }, target);
        app.run(refused);
        // A refused transfer leaves the task without a title.
        assertNull(refused.getTitle());
        assertTrue(new File(disk, "a/one.bin").exists());
        assertTrue(new File(disk, "a/big.bin").exists());
        // The first copy was made in full, even though no source was deleted.
        assertEquals(100, new File(disk, "b/one.bin").length());
        // The source tab is usable again after the refusal.
        assertTrue(((BrowserContainer) TabRegistry.findByRoot(from)).isReady());

        // The earlier copy is removed so that the move starts with an empty b.
        new File(disk, "b/one.bin").delete();
        FileTransferTask moved = paste(new FileEntry[] { entry(from, "/c/a/one.bin") }, target);
        app.run(moved);
        assertFalse(new File(disk, "a/one.bin").exists());
        assertEquals(100, new File(disk, "b/one.bin").length());
        // Message 227 is the title of a completed move.
        assertEquals(Messages.get(227), moved.getTitle());
    }
}
