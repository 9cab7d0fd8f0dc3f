/**
 * The device display: its size, key mapping and screen class.
 */
public class Device {
    private static Device instance;

    public static Device getInstance() {
        throw new RuntimeException("GAP: Device.getInstance");
    }

    public int getDisplayWidth() {
        throw new RuntimeException("GAP: Device.getDisplayWidth");
    }

    public int getDisplayHeight() {
        throw new RuntimeException("GAP: Device.getDisplayHeight");
    }

    public boolean isLargeScreen() {
        throw new RuntimeException("GAP: Device.isLargeScreen");
    }

    public int getGameAction(int keyCode) {
        throw new RuntimeException("GAP: Device.getGameAction");
    }

    public int getKeyCode(int gameAction) {
        throw new RuntimeException("GAP: Device.getKeyCode");
    }

    public boolean isTouchScreen() {
        throw new RuntimeException("GAP: Device.isTouchScreen");
    }

    // ---- The UI host (callers also knew it as App, DisplayManager, UiThread, EventQueue,
    // UiManager): one lcdui Canvas in full-screen mode on the MIDlet's Display and one UI thread
    // that runs posted Runnables in order.

    /** The host, as TerminalContainer and LicensedApplication ask for it. */
    public static Device current() {
        return getInstance();
    }

    /** Hands an action event to the current screen on the UI thread. */
    public static void post(Event event) {
        throw new RuntimeException("GAP: Device.post(Event)");
    }

    /** Takes the UI down at shutdown: hides the canvas and ends the UI thread. */
    public static void clear() {
        throw new RuntimeException("GAP: Device.clear");
    }

    // ---- UI thread

    /** True on the UI thread. */
    public boolean isEventThread() {
        throw new RuntimeException("GAP: Device.isEventThread");
    }

    public boolean isUiThread() {
        return isEventThread();
    }

    public boolean isOnEdt() {
        return isEventThread();
    }

    /** Queues the Runnable to run on the UI thread after the ones already queued. */
    public void callSerially(Runnable r) {
        throw new RuntimeException("GAP: Device.callSerially");
    }

    public void invokeLater(Runnable r) {
        callSerially(r);
    }

    public void runLater(Runnable r) {
        callSerially(r);
    }

    public void runOnEdt(Runnable r) {
        callSerially(r);
    }

    public void execute(Runnable r) {
        callSerially(r);
    }

    public void dispatch(Runnable r) {
        callSerially(r);
    }

    public void schedule(Runnable r) {
        callSerially(r);
    }

    public void post(Runnable r) {
        callSerially(r);
    }

    public void submit(Runnable r) {
        callSerially(r);
    }

    public void enqueue(Runnable r) {
        callSerially(r);
    }

    /** Queues a shared task only when it is not already waiting in the queue. */
    public void dispatchShared(Runnable r) {
        throw new RuntimeException("GAP: Device.dispatchShared");
    }

    /** True once the canvas has been shown on the Display. */
    public boolean isStarted() {
        throw new RuntimeException("GAP: Device.isStarted");
    }

    /** True once the canvas has its size and can paint. */
    public boolean isReady() {
        throw new RuntimeException("GAP: Device.isReady");
    }

    // ---- Painting

    /** Asks for a repaint of the canvas. */
    public void requestRedraw() {
        throw new RuntimeException("GAP: Device.requestRedraw");
    }

    /** True while a requested repaint has not been painted yet. */
    public boolean hasPendingRedraw() {
        throw new RuntimeException("GAP: Device.hasPendingRedraw");
    }

    // ---- Size and density

    public int getWidth() {
        return getDisplayWidth();
    }

    public int getHeight() {
        return getDisplayHeight();
    }

    public int getScreenWidth() {
        return getDisplayWidth();
    }

    public int getScreenHeight() {
        return getDisplayHeight();
    }

    /** True on screens with about twice the usual pixel density. */
    public boolean isHighDensity() {
        throw new RuntimeException("GAP: Device.isHighDensity");
    }

    /** A size in pixels for this screen's density. */
    public int scale(int pixels) {
        throw new RuntimeException("GAP: Device.scale");
    }

    // ---- Keys, menu, keyboard

    /** The game action of a key code (1 up, 2 left, 5 right, 6 down, 8 fire), 0 for none. */
    public int mapKey(int keyCode) {
        return getGameAction(keyCode);
    }

    public boolean isMenuShowing() {
        throw new RuntimeException("GAP: Device.isMenuShowing");
    }

    public void closeMenu() {
        throw new RuntimeException("GAP: Device.closeMenu");
    }

    public boolean isKeyboardVisible() {
        throw new RuntimeException("GAP: Device.isKeyboardVisible");
    }

    public void hideKeyboard() {
        throw new RuntimeException("GAP: Device.hideKeyboard");
    }

    // ---- Skin and build

    public Theme getTheme() {
        return ThemeManager.getInstance().getTheme();
    }

    public boolean hasIcons() {
        throw new RuntimeException("GAP: Device.hasIcons");
    }

    public boolean isFullVersion() {
        throw new RuntimeException("GAP: Device.isFullVersion");
    }

    /** A resource of the MIDlet jar, looked up relative to the class. */
    public java.io.InputStream openResource(Class owner, String name) throws java.io.IOException {
        java.io.InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new java.io.IOException("resource not found: " + name);
        }
        return in;
    }
}
