/**
 * A tab of the main screen: a file browser or a terminal. TabRegistry keeps the open ones and
 * tells each about tabs added or removed.
 */
public interface Session {

    /** The name the tab is registered and looked up under. */
    String getName();

    /** The text shown for the tab. */
    String getTitle();

    /** The name shown in the tab switcher. */
    String getContainerName();

    /** The file system behind the tab, or null. */
    AbstractFileSystem getFactory();

    /** Brings the tab to the front. */
    void show();

    /** Goes back to this tab once a panel or task opened from it is done. */
    void end();

    /** Goes back to this tab once a task that ran over it has ended. */
    void endSession();

    /** Shows the tab again from the main menu ("Back"). */
    void reload();

    /** Stops the operations running in the tab. */
    void stop();

    /**
     * TabRegistry calls this on every open tab when another tab is added.
     */
    void onTabAdded(Session session);

    /**
     * TabRegistry calls this on every open tab when a tab is removed.
     */
    void onTabRemoved(Session session);
}
