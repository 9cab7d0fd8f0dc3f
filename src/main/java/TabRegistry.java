/*
 * Keeps a process-wide, lazily created registry of sessions: the tab list, which one is selected,
 * which has focus, the selected file entries and a busy flag, all reached through static methods.
 * Adding or removing a tab fires an event on a dispatcher on which the registry registered itself,
 * and onEvent then tells every registered session through onTabAdded or onTabRemoved. Tab list and
 * selection changes lock the singleton, while focus, selected items and busy are read and written
 * without that lock.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * Registry for sessions.
 */
public class TabRegistry implements Listener2 {

	private static final Object lock = new Object();
	private static TabRegistry instance = null;
	private Session selected = null;
	
	private Vector tabs;
	private FileEntry[] selectedItems = null;
	private Session focused = null;
	private boolean busy = false;
	private EventDispatcher2 notifier;
	private static long idCounter = 0;
	
	private static TabRegistry getInstance() {
		// The first check runs without the lock; the second, under the lock, makes sure only one
		// instance is created.
		if(instance == null)
			synchronized(lock) {
				if(instance == null) {
					instance = new TabRegistry();
				} else {
					return instance;
				}
			}
		return instance;
	}
	
	private TabRegistry() {
		tabs = new Vector();
		notifier = new EventDispatcher2();
		notifier.addListener(this);
	}
	
	/**
	 * The added event (-1) is fired only after the synchronized block has been left.
	 */
	public static void addTab(Session tab) {
		synchronized(getInstance()) {
			// Adding a session that is already registered does nothing and fires no event.
			if (getInstance().tabs.contains(tab))
				return;
			getInstance().tabs.addElement(tab);
			// The first session added becomes the selected one when none is selected.
			if (getInstance().selected == null) {
				getInstance().selected = tab;
			}
		}
		// -1: session added
		getInstance().notifier.fireStateEvent(new Event(tab, -1));
	}
	
	public static Session findByName(String key) {
		synchronized(getInstance()) {
			for(Enumeration e = getInstance().tabs.elements();
					e.hasMoreElements();) {
				Session tab = (Session)e.nextElement();
				// The first session whose name equals the key wins; each stored session must have
				// a non-null name.
				if(tab.getName().equals(key)) {
					return tab;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the session with the specified file system. This is only
	 * possible if it is a BrowserContainer.
	 */
	public static Session findByRoot(AbstractFileSystem system) {
	    synchronized(getInstance()) {
	        for(Enumeration e = getInstance().tabs.elements();
				e.hasMoreElements();) {
				Session tab = (Session)e.nextElement();
				if(tab instanceof BrowserContainer) {
				    BrowserContainer container = (BrowserContainer)tab;
				    // Matches by identity, not equals, so only the exact file system instance
				    // matches.
				    if(container.getFactory() == system) {
				        return tab;
				    }
				}
			}
			return null;
	    }
	}
	
	public static Session getSelected() {
		synchronized(getInstance()) {
			return getInstance().selected;
		}
	}
	
	public static void setSelected(Session session) {
		synchronized(getInstance()) {
			getInstance().selected = session;
		}
	}
	
	public static Session[] getTabs() {
		synchronized(getInstance()) {
			// Returns a copy, so callers can iterate without holding the lock; an empty registry
			// gives a zero-length array.
			Session[] tmp = new Session[getInstance().tabs.size()];
			if(tmp.length > 0) {
				getInstance().tabs.copyInto(tmp);
			}
			return tmp;
		}
	}

	public static int getTabCount() {
		synchronized(getInstance()) {
			return getInstance().tabs.size();
		}
	}
	
	public static void removeTab(Session session) {
		// A null session is ignored and no removed event is fired.
		if(session == null)
			return;
		synchronized(getInstance()) {
			getInstance().tabs.removeElement(session);
			if(getInstance().selected == session) {
				// Removing the selected session selects the first remaining one, or null when none
				// are left.
				if(getInstance().tabs.size() > 0) {
					getInstance().selected = (Session)getInstance().tabs.elementAt(0);
				} else {
					getInstance().selected = null;
				}
			}
			// If the removed session had focus, focus and the selected items are both cleared.
			clearFocus(session);
		}
		// -2: session removed
		getInstance().notifier.fireStateEvent(new Event(session, 
				-2));
	}
	
	public static final FileEntry[] getSelectedItems() {
		return getInstance().selectedItems;
	}
	
	private static final void clearFocus(Session c) {
		if(getInstance().focused == c) {
			getInstance().focused = null;
			getInstance().selectedItems = null;
		}
	}

	public static void setFocused(Session focus) {
		getInstance().focused = focus;
	}

	public static void setSelectedItems(FileEntry[] src) {
		getInstance().selectedItems = src;
	}
	
	public static boolean isBusy() {
		return getInstance().busy;
	}

	public static void setBusy(boolean busy) {
		getInstance().busy = busy;
	}
	
	public void onEvent(Event event) {
		getInstance();
		// The snapshot is taken after the list changed, so an added session is told about itself
		// and a removed one is not told.
		Session[] list = getTabs();
		int type = event.getType();
		Session tab = (Session)event.getSource();
		for(int i = 0; i < list.length; i++) {
			// Event types other than -1 and -2 are ignored.
			if(type == -1) {
				list[i].onTabAdded(tab);
			} else if(type == -2) {
				list[i].onTabRemoved(tab);
			}
		}
	}
}
