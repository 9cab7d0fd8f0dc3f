/*
 * Fills a browser window with a single activity that loads a page built from the session id, then
 * adds the owner's action and a window listener. Each helper created in run receives this task,
 * and the static accessors give access to its bookmark, owner and entries.
 */
import java.util.Hashtable;

/**
 * A Runnable which fills the launch window with the page of the session.
 *
 */
class LaunchTask implements Runnable {
    
    private final BrowserWindow window;
    private final Bookmark file;
    private final Hashtable entries;
    private final String sessionId;
    private final HelpTask owner;
    
    LaunchTask(HelpTask owner, BrowserWindow window, 
               Bookmark file, Hashtable entries, 
               String sessionId) {
        this.owner = owner;
        this.window = window;
        this.file = file;
        this.entries = entries;
        this.sessionId = sessionId;
    }
    
    public void run() {
        window.setSpacing(new Gap());
        window.setScrollable(false);
        ResourceStreamProvider provider = new ResourceStreamProvider(this);
        final Activity activity = new LaunchActivity(this, provider);
        // The normal and selected styles get the same margins and the same painter, so the
        // activity looks the same when selected.
        activity.getStyle().setMargins(10, 10, 10, 10);
        activity.getSelectedStyle().setMargins(10, 10, 10, 10);
        activity.setAutoResize(true);
        activity.setSelectable(true);
        final ProcessingPainter painter = new ProcessingPainter(this);
        activity.setListener(new ResetListener(this, activity));
        activity.getStyle().setBackgroundPainter(painter);
        activity.getSelectedStyle().setBackgroundPainter(painter);
        window.add((Object) "Center", (StatusEvent) activity);
        // The session id is used both as path and as fragment: for "abc" the result is the base
        // address followed by "abc#abc".
        String hlcUrl = 
            new StringBuffer().append("http://www.launch.example/").append(sessionId).
                               append("#").append(sessionId).toString();
        activity.setPage(hlcUrl);
        window.refresh();
        // The same owner action serves as both an added command and the default command.
        window.addCommand(HelpTask.getAction(owner));
        window.setDefaultCommand(HelpTask.getAction(owner));
        
        window.setWindowListener(new ClientEventListener(this));
    }
    
    static Bookmark getFile(LaunchTask x) {
        return x.file;
    }
    
    static HelpTask getParent(LaunchTask x) {
        return x.owner;
    }
    
    static Hashtable getEntries(LaunchTask x) {
        return x.entries;
    }
    
}
