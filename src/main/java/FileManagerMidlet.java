import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone (or MicroEmulator) starts: it creates the application and hands it the
 * life-cycle calls.
 */
public class FileManagerMidlet extends MIDlet {

    private MainApp app = null;

    public FileManagerMidlet() {
    }

    protected void startApp() {
        if (app == null) {
            app = new MainApp(this);
            SettingsStore.app = app;
        }
        throw new RuntimeException("GAP: FileManagerMidlet.startApp");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (app != null) {
            app.shutdown();
        }
    }
}
