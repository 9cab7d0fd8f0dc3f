import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The device display and the UI host (callers also knew it as App, DisplayManager, UiThread,
 * EventQueue, UiManager): one lcdui Canvas in full-screen mode on the MIDlet's Display, and one
 * UI thread that runs posted Runnables in order, paints the current screen into a buffer the
 * canvas shows, and runs the screen's animations. Key and pointer events of the canvas, its size
 * changes and show/hide reach the current screen on the UI thread.
 */
public class Device implements Runnable {
    /**
     * Tasks that throw are logged under this name, and the UI thread goes on.
     */
    private static final Logger log = Logger.getLogger(Device.class);

    /** Default size while no canvas is shown (no display, as in tests). */
    private static final int DEFAULT_WIDTH = 240;
    private static final int DEFAULT_HEIGHT = 320;

    /** Time between two animation steps. */
    private static final int FRAME_MILLIS = 40;

    private static Device instance;

    private final Vector queue = new Vector();
    private final Thread thread;
    private volatile boolean running = true;
    private boolean redrawRequested;

    private MIDlet midlet;
    private javax.microedition.lcdui.Display display;
    private HostCanvas canvas;
    private boolean started;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;

    private final Object bufferLock = new Object();
    private javax.microedition.lcdui.Image buffer;

    private Screen current;
    private Screen previous;

    private Device() {
        // The UI thread starts with the instance, before any canvas exists, so screens can be
        // shown and tasks queued before start().
        thread = new Thread(this, "UI");
        thread.start();
    }

    public static synchronized Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /** The host, as TerminalContainer and LicensedApplication ask for it. */
    public static Device current() {
        return getInstance();
    }

    /**
     * Puts the host canvas, full screen, on the MIDlet's Display. Screens shown before are painted
     * once the canvas has its size.
     */
    public void start(MIDlet midlet) {
        this.midlet = midlet;
        this.display = javax.microedition.lcdui.Display.getDisplay(midlet);
        // The canvas is made once; a second start() shows the same canvas again.
        if (canvas == null) {
            canvas = new HostCanvas(this);
            canvas.setFullScreenMode(true);
        }
        display.setCurrent(canvas);
        // A canvas that is not laid out yet reports size 0, which sizeChanged drops; the SHOWN
        // event reads the size again.
        sizeChanged(canvas.getWidth(), canvas.getHeight());
    }

    public MIDlet getMidlet() {
        return midlet;
    }

    public javax.microedition.lcdui.Display getDisplay() {
        return display;
    }

    /** Takes the UI down at shutdown: the queue is dropped and the UI thread ends. */
    public static void clear() {
        Device d;
        // The instance is taken out under the class lock, so the next getInstance builds a new
        // Device with a new UI thread.
        synchronized (Device.class) {
            d = instance;
            instance = null;
        }
        if (d != null) {
            d.stop();
        }
    }

    private void stop() {
        // running is cleared under the queue lock and the queue is notified, so a UI thread
        // waiting in step wakes and sees it.
        synchronized (queue) {
            running = false;
            queue.removeAllElements();
            queue.notifyAll();
        }
        current = null;
        previous = null;
    }

    // ---- Size and density

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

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

    /** Screens at least 320 pixels wide, where previews fit. */
    public boolean isLargeScreen() {
        return width >= 320;
    }

    /** True on screens with about twice the usual pixel density. */
    public boolean isHighDensity() {
        // For example 480x800 counts as high density, 240x320 does not.
        return Math.min(width, height) >= 480;
    }

    /** A size in pixels for this screen's density. */
    public int scale(int pixels) {
        // For example scale(10) is 20 on a high density screen, else 10.
        return isHighDensity() ? pixels * 2 : pixels;
    }

    /** Icons are shown where the display has more than 256 colors. */
    public boolean hasIcons() {
        // Also true with no Display at all or on a display that is not color.
        return display == null || !display.isColor() || display.numColors() > 256;
    }

    /** True unless the application runs as its limited version. */
    public boolean isFullVersion() {
        return SettingsStore.app instanceof MainApp && !((MainApp) SettingsStore.app).isLimitedVersion();
    }

    public Theme getTheme() {
        return ThemeManager.getInstance().getTheme();
    }

    /** A resource of the MIDlet jar, looked up relative to the class. */
    public java.io.InputStream openResource(Class owner, String name) throws java.io.IOException {
        java.io.InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new java.io.IOException("resource not found: " + name);
        }
        return in;
    }

    // ---- Keys

    /** The game action of a key code (1 up, 2 left, 5 right, 6 down, 8 fire), 0 for none. */
    public int getGameAction(int keyCode) {
        // The canvas throws IllegalArgumentException for a code that is not a key; that gives 0.
        if (canvas != null) {
            try {
                return canvas.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        // With no canvas: the arrow codes -1 to -4, select -5, and the keypad digits 2, 8, 4, 6,
        // 5.
        switch (keyCode) {
            case -1:
            case '2':
                return 1;
            case -2:
            case '8':
                return 6;
            case -3:
            case '4':
                return 2;
            case -4:
            case '6':
                return 5;
            case -5:
            case '5':
                return 8;
        }
        return 0;
    }

    public int mapKey(int keyCode) {
        return getGameAction(keyCode);
    }

    /** The key code of a game action, 0 when the device has none. */
    public int getKeyCode(int gameAction) {
        if (canvas != null) {
            try {
                return canvas.getKeyCode(gameAction);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        switch (gameAction) {
            case 1:
                return -1;
            case 6:
                return -2;
            case 2:
                return -3;
            case 5:
                return -4;
            case 8:
                return -5;
        }
        return 0;
    }

    public boolean isTouchScreen() {
        return canvas != null && canvas.hasPointerEvents();
    }

    /** True while a popup (the soft key menu or a dialog) is the shown screen. */
    public boolean isMenuShowing() {
        return current instanceof PopupDialog;
    }

    /** Closes the shown popup: the screen before it is shown again. */
    public void closeMenu() {
        if (isMenuShowing() && previous != null) {
            showScreen(previous);
        }
    }

    /** True while the phone's own text input is shown in place of the canvas. */
    public boolean isKeyboardVisible() {
        // Any Displayable other than the canvas counts as the text input.
        return display != null && canvas != null && display.getCurrent() != canvas;
    }

    /** Puts the canvas back in place of the phone's own text input. */
    public void hideKeyboard() {
        if (display != null && canvas != null) {
            display.setCurrent(canvas);
        }
    }

    // ---- UI thread

    /** True on the UI thread. */
    public boolean isEventThread() {
        return Thread.currentThread() == thread;
    }

    public boolean isUiThread() {
        return isEventThread();
    }

    public boolean isOnEdt() {
        return isEventThread();
    }

    /** True where the UI may be changed at once: on the UI thread. */
    public boolean isReady() {
        return isEventThread();
    }

    /** True once the canvas has been shown on the Display. */
    public boolean isStarted() {
        return started;
    }

    /** Queues the Runnable to run on the UI thread after the ones already queued. */
    public void callSerially(Runnable r) {
        synchronized (queue) {
            queue.addElement(r);
            queue.notifyAll();
        }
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
        // contains compares with equals, so a task already waiting is not queued a second time and
        // runs once for both calls.
        synchronized (queue) {
            if (!queue.contains(r)) {
                queue.addElement(r);
                queue.notifyAll();
            }
        }
    }

    /** Hands a command event to the command and then to the current screen, on the UI thread. */
    public static void post(Event event) {
        getInstance().callSerially(new HostEvent(getInstance(), HostEvent.COMMAND, event, 0, 0));
    }

    /**
     * Waits until the condition holds. On the UI thread the queue keeps running meanwhile (a
     * modal dialog waits so); on another thread the caller sleeps.
     */
    public void waitUntil(Condition condition) {
        // On the UI thread step runs queued tasks, animations and paints while the caller waits.
        // An interrupt on another thread ends the wait even if the condition is false.
        while (running && !condition.isValid()) {
            if (isEventThread()) {
                step(FRAME_MILLIS);
            } else {
                synchronized (queue) {
                    try {
                        queue.wait(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    public void run() {
        while (running) {
            // Timeout 0 makes an idle UI thread wait until a task, a redraw or stop wakes it.
            step(0);
        }
    }

    /**
     * Runs what is queued, then one animation step, then paints when asked. Waits up to the
     * timeout (0: until something comes) when there is nothing to do.
     */
    private void step(long timeout) {
        Runnable r = null;
        synchronized (queue) {
            // It waits only when there is nothing to do: no task, no redraw asked, no animation.
            if (queue.isEmpty() && !redrawRequested && !animating()) {
                try {
                    if (timeout > 0) {
                        queue.wait(timeout);
                    } else {
                        queue.wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Set by stop, which also empties the queue.
            if (!running) {
                return;
            }
            if (!queue.isEmpty()) {
                r = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        // One task per step, and then return, so the whole queue drains before animations run or
        // anything is painted. A task that throws is logged and does not end the UI thread.
        if (r != null) {
            try {
                r.run();
            } catch (Throwable t) {
                log.errorCause("UI task failed", t);
                t.printStackTrace();
            }
            return;
        }
        Screen s = current;
        if (s != null && s.hasAnimations()) {
            try {
                // A tick that changed something asks for a paint in the same step.
                if (s.tickAnimations()) {
                    redrawRequested = true;
                }
            } catch (Throwable t) {
                log.errorCause("animation failed", t);
                t.printStackTrace();
            }
        }
        if (redrawRequested) {
            paintNow();
        }
        // While animations run the thread sleeps one frame instead of waiting on the queue, so the
        // next step comes at once.
        if (animating()) {
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean animating() {
        Screen s = current;
        return s != null && s.hasAnimations();
    }

    // ---- Screens

    /** The screen shown now. */
    public Screen getCurrent() {
        return current;
    }

    /** Shows the screen in place of the current one (on the UI thread). */
    public void showScreen(Screen screen) {
        // Off the UI thread the change is queued as a SHOW event and runs after the tasks already
        // queued.
        if (!isEventThread()) {
            callSerially(new HostEvent(this, HostEvent.SHOW, screen, 0, 0));
            return;
        }
        // Showing the shown screen again only lays it out and repaints; it gets no hide or show
        // notice.
        if (screen == current) {
            screen.revalidate();
            requestRedraw();
            return;
        }
        Screen old = current;
        if (old != null) {
            old.hideNotify();
            old.notifyWindow(false);
        }
        // The screen left is kept for closeMenu.
        previous = old;
        current = screen;
        if (screen != null) {
            screen.showNotify(width, height);
            screen.notifyWindow(true);
        }
        requestRedraw();
    }

    // ---- Painting

    /** Asks for a repaint of the canvas. */
    public void requestRedraw() {
        synchronized (queue) {
            redrawRequested = true;
            queue.notifyAll();
        }
    }

    /** True while a requested repaint has not been painted yet. */
    public boolean hasPendingRedraw() {
        return redrawRequested;
    }

    /** Paints the current screen into the buffer and has the canvas show it. */
    private void paintNow() {
        // Cleared before painting, so a redraw asked during the paint gets a paint of its own.
        redrawRequested = false;
        Screen s = current;
        if (s == null) {
            return;
        }
        // The canvas's paint reads the buffer on another thread, so it is drawn only under this
        // lock.
        synchronized (bufferLock) {
            // The buffer is made again when the size has changed since it was made.
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer = javax.microedition.lcdui.Image.createImage(width, height);
            }
            javax.microedition.lcdui.Graphics lg = buffer.getGraphics();
            lg.setClip(0, 0, width, height);
            try {
                s.paintScreen(new Canvas(lg));
            } catch (Throwable t) {
                log.errorCause("paint failed", t);
                t.printStackTrace();
            }
        }
        if (canvas != null) {
            // The canvas copies the finished buffer in paint.
            canvas.repaint();
        }
    }

    /** The last painted frame (for the host canvas and for checks of what is shown). */
    public javax.microedition.lcdui.Image getFrame() {
        synchronized (bufferLock) {
            return buffer;
        }
    }

    void paintFrame(javax.microedition.lcdui.Graphics g) {
        synchronized (bufferLock) {
            if (buffer != null) {
                g.drawImage(buffer, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
            } else {
                // White until the first frame has been painted.
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
            }
        }
    }

    // ---- Events from the canvas (on the emulator's thread), handled on the UI thread

    void sizeChanged(int w, int h) {
        // Sizes of 0 or less, from a canvas not yet laid out, are dropped.
        if (w > 0 && h > 0) {
            callSerially(new HostEvent(this, HostEvent.SIZE, null, w, h));
        }
    }

    void shown(boolean visible) {
        callSerially(new HostEvent(this, visible ? HostEvent.SHOWN : HostEvent.HIDDEN, null, 0, 0));
    }

    void input(int type, int a, int b) {
        callSerially(new HostEvent(this, type, null, a, b));
    }

    /** Runs one event of the canvas on the UI thread. */
    void handle(HostEvent e) {
        Screen s = current;
        switch (e.type) {
            case HostEvent.SIZE:
                // Bounds are reset only when the size changed, but a repaint is asked for every
                // SIZE event.
                if (e.a != width || e.b != height) {
                    width = e.a;
                    height = e.b;
                    if (s != null) {
                        s.resetBounds(width, height);
                    }
                }
                requestRedraw();
                return;
            // The size is read from the canvas again here, as it may have been 0 when start ran.
            case HostEvent.SHOWN:
                started = true;
                if (canvas != null) {
                    int w = canvas.getWidth();
                    int h = canvas.getHeight();
                    if (w > 0 && h > 0 && (w != width || h != height)) {
                        width = w;
                        height = h;
                        if (s != null) {
                            s.resetBounds(width, height);
                        }
                    }
                }
                requestRedraw();
                return;
            case HostEvent.HIDDEN:
                return;
            case HostEvent.SHOW:
                showScreen((Screen) e.object);
                return;
            case HostEvent.COMMAND: {
                // The widget that sent the event gets it first; the screen gets it only if that
                // widget did not consume it.
                Event ev = (Event) e.object;
                Widget w = ev.getHtmlSource();
                if (w != null) {
                    w.handleEvent(ev);
                }
                if (s != null && !ev.isConsumed()) {
                    s.fireEvent(ev);
                }
                return;
            }
        }
        // Key and pointer events that come while no screen is shown are dropped.
        if (s == null) {
            return;
        }
        switch (e.type) {
            case HostEvent.KEY_PRESSED:
                s.keyPressed(e.a);
                break;
            case HostEvent.KEY_RELEASED:
                s.keyReleased(e.a);
                break;
            case HostEvent.KEY_REPEATED:
                s.keyRepeated(e.a);
                break;
            case HostEvent.POINTER_PRESSED:
                s.onPointerPressed(e.a, e.b);
                break;
            case HostEvent.POINTER_DRAGGED:
                s.onPointerDragged(e.a, e.b);
                break;
            case HostEvent.POINTER_RELEASED:
                s.onPointerReleased(e.a, e.b);
                break;
        }
        requestRedraw();
    }

    /** An event of the host for the UI thread. */
    static class HostEvent implements Runnable {
        static final int KEY_PRESSED = 1;
        static final int KEY_RELEASED = 2;
        static final int KEY_REPEATED = 3;
        static final int POINTER_PRESSED = 4;
        static final int POINTER_DRAGGED = 5;
        static final int POINTER_RELEASED = 6;
        static final int SIZE = 7;
        static final int SHOWN = 8;
        static final int HIDDEN = 9;
        static final int SHOW = 10;
        static final int COMMAND = 11;

        private final Device device;
        final int type;
        final Object object;
        final int a;
        final int b;

        HostEvent(Device device, int type, Object object, int a, int b) {
            this.device = device;
            this.type = type;
            this.object = object;
            this.a = a;
            this.b = b;
        }

        public void run() {
            device.handle(this);
        }
    }

    /** The one lcdui canvas: shows the painted frame and passes its events on. */
    static class HostCanvas extends javax.microedition.lcdui.Canvas {
        private final Device device;
        /** Keys pressed on this canvas: a release whose press went to the phone's text box is dropped. */
        private final Vector down = new Vector();

        HostCanvas(Device device) {
            this.device = device;
        }

        protected void paint(javax.microedition.lcdui.Graphics g) {
            device.paintFrame(g);
        }

        protected void keyPressed(int keyCode) {
            down.addElement(new Integer(keyCode));
            device.input(HostEvent.KEY_PRESSED, keyCode, 0);
        }

        protected void keyReleased(int keyCode) {
            // Only a release whose press this canvas saw goes on.
            if (down.removeElement(new Integer(keyCode))) {
                device.input(HostEvent.KEY_RELEASED, keyCode, 0);
            }
        }

        protected void keyRepeated(int keyCode) {
            device.input(HostEvent.KEY_REPEATED, keyCode, 0);
        }

        protected void pointerPressed(int x, int y) {
            device.input(HostEvent.POINTER_PRESSED, x, y);
        }

        protected void pointerDragged(int x, int y) {
            device.input(HostEvent.POINTER_DRAGGED, x, y);
        }

        protected void pointerReleased(int x, int y) {
            device.input(HostEvent.POINTER_RELEASED, x, y);
        }

        protected void sizeChanged(int w, int h) {
            device.sizeChanged(w, h);
        }

        protected void showNotify() {
            device.shown(true);
        }

        protected void hideNotify() {
            device.shown(false);
        }
    }
}
