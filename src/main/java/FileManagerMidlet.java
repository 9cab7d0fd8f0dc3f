import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone (or MicroEmulator) starts: it puts the host canvas on its Display,
 * creates the application and hands it the life-cycle calls.
 */
public class FileManagerMidlet extends MIDlet {

    private MainApp app = null;

    public FileManagerMidlet() {
    }

    /**
     * The first call sets the program going; a later one (after pauseApp) shows the canvas again
     * and releases the threads that wait while the MIDlet is paused.
     */
    protected void startApp() {
        // The device is started on every startApp, including each resume after pauseApp.
        Device.getInstance().start(this);
        // The app is made only once, so a resume keeps its state and start runs a single time.
        if (app == null) {
            app = new MainApp(this);
            // This is set before start, so code that runs during start can already reach it.
            SettingsStore.app = app;
            app.start();
        } else {
            app.setWaitFlag(false);
        }
    }

    /** Threads that honour the wait flag hold while the MIDlet is paused. */
    protected void pauseApp() {
        if (app != null) {
            app.setWaitFlag(true);
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (app != null) {
            app.shutdown();
        }
    }
}
