import java.util.Vector;

public class EventDispatcher2 {

    /**
     * The registered listeners.
     */
    private Vector listeners;

    /**
     * Whether events are handed to the event thread through the shared delivery task.
     */
    private boolean posted = false;

    /**
     * A reusable runnable, to deliver events in the event thread.
     */
    private final Runnable deliverTask = new DispatchTask(this);

    /**
     * A temporary object to hold the listeners of a pending event.
     */
    private Object[] pendingItems;

    /**
     * A temporary object to hold the arguments of a pending event.
     */
    private Object pendingEvent;

    /**
     * Whether string events raised outside the event thread are handed
     * to the event thread; otherwise they are dropped.
     */
    private static boolean deferred = false;

    /**
     * Constructor.
     */
    public EventDispatcher2() {
    }

    // Listeners

    /**
     * Adds a listener to receive events. Does nothing
     * if the listener is already registered.
     */
    public synchronized void addListener(Object l) {
        if (listeners == null)
            listeners = new Vector();

        if (!listeners.contains(l))
            listeners.addElement(l);
    }

    /**
     * Returns all the registered listeners
     */
    public Vector getListeners() {
        return listeners;
    }

    /**
     * Removes a listener.
     */
    public synchronized void removeListener(Object l) {
        if (listeners != null)
            listeners.removeElement(l);
    }

    /**
     * Fires an int pair event to the CoordinateListeners if there are listeners.
     * The two values are delivered in reverse order.
     */
    public void fireIntEvent(int x, int y) {
        if (listeners == null || listeners.size() == 0)
            return;

        CoordinateListener[] array;
        synchronized (this) {
            // don't ever deliver events while holding a lock

            array = new CoordinateListener[listeners.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = (CoordinateListener)listeners.elementAt(i);
        }

        if (Device.getInstance().isEventThread()) {
            // currently in the event thread so dispatch now
            deliverIntEvent(array, y, x);
        } else {
            // post this event to the event thread
            synchronized (this) {
                pendingItems = array;
                pendingEvent = new int[]{ y, x };
                if (posted) {
                    // reuse the shared delivery task
                    Device.getInstance().dispatchShared(deliverTask);
                } else {
                    // deliver through a new task
                    Device.getInstance().dispatch(new DispatchTask(this));
                }
                pendingItems = null;
                pendingEvent = null;
            }
        }
    }

    /**
     * Send a string event to the registered listeners and defer if necessary.
     */
    public void fireStringEvent(String msg, EventData response) {
        // fire events for this command
        if (listeners == null || listeners.size() == 0)
            return;

        FetchCallback[] array;
        synchronized (this) {
            // don't ever deliver events while holding a lock

            array = new FetchCallback[listeners.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = (FetchCallback)listeners.elementAt(i);
        }

        if (Device.getInstance().isEventThread()) {
            // is currently the event thread
            deliverStringEvent(array, msg, response);
        } else if (deferred) {
            // post this event to the event thread
            synchronized (this) {
                pendingItems = array;
                pendingEvent = new Object[]{ msg, response };
                Device.getInstance().dispatch(new DispatchTask(this));
                pendingItems = null;
                pendingEvent = null;
            }
        }
    }

    /**
     * Delivers an int pair to the list of CoordinateListeners.
     */
    private void deliverIntEvent(CoordinateListener[] items, int arg1, int arg2) {
        for (int i = 0; i < items.length; i++)
            items[i].onMove(arg1, arg2);
    }

    /**
     * Delivery a string event to the list of FetchCallbacks.
     */
    private void deliverStringEvent(FetchCallback[] items, String msg, EventData response) {
        for (int i = 0; i < items.length; i++)
            items[i].onResult(msg, response);
    }

    // Generic Events

    /**
     * Delivers an int pair to the specified CommandListeners.
     *
     * @param  array  the list of listeners
     * @param  arg1  the first argument
     * @param  arg2  the second argument
     */
    private void deliverIntPairEvent(CommandListener[] array, int arg1, int arg2) {
        for (int i = 0; i < array.length; i++)
            array[i].onCommand(arg1, arg2);
    }

    /**
     * Fires an int pair event if there are listeners.
     */
    public void fireIntPairEvent(int arg1, int arg2) {
        if (listeners == null || listeners.size() == 0)
            return;

        CommandListener[] array;
        synchronized (this) {
            // don't ever deliver event while holding a lock

            array = new CommandListener[listeners.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = (CommandListener)listeners.elementAt(i);
        }

        if (Device.getInstance().isEventThread()) {
            // currently in the event thread so dispatch now
            deliverIntPairEvent(array, arg1, arg2);
        } else {
            // post this event to the event thread
            synchronized (this) {
                pendingItems = array;
                pendingEvent = new int[]{ arg1, arg2 };
                if (posted) {
                    // reuse the shared delivery task
                    Device.getInstance().dispatchShared(deliverTask);
                } else {
                    // deliver through a new task
                    Device.getInstance().dispatch(new DispatchTask(this));
                }
                pendingItems = null;
                pendingEvent = null;
            }
        }
    }

    /**
     * Delivery an event to the Listener2s.
     *
     * @param  array  the list of listeners
     * @param  event  the event
     */
    private void deliverStateEvent(Listener2[] array, Event event) {
        // skip the remaining listeners once the event is consumed
        for (int i = 0; i < array.length; i++) {
            if (!event.isConsumed())
                array[i].onEvent(event);
        }
    }

    /**
     * Fires a state event if there are listeners.
     */
    public void fireStateEvent(Event event) {
        if (listeners == null || listeners.size() == 0)
            return;

        Listener2[] array;
        synchronized (this) {
            // don't ever deliver event while holding a lock

            array = new Listener2[listeners.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = (Listener2)listeners.elementAt(i);
        }

        if (Device.getInstance().isEventThread()) {
            // currently in the event thread so dispatch now
            deliverStateEvent(array, event);
        } else {
            // post this event to the event thread
            synchronized (this) {
                pendingItems = array;
                pendingEvent = event;
                if (posted) {
                    // reuse the shared delivery task
                    Device.getInstance().dispatchShared(deliverTask);
                } else {
                    // deliver through a new task
                    Device.getInstance().dispatch(new DispatchTask(this));
                }
                pendingItems = null;
                pendingEvent = null;
            }
        }
    }

    /**
     * Delivers an event to the StatusListener's.
     *
     * @param  array  the list of listeners
     * @param  event  the event
     */
    private void deliverStatusEvent(StatusListener[] array, StatusEvent event) {
        // status events are sent based on the type of the event
        if (event.isActive()) {
            for (int i = 0; i < array.length; i++)
                array[i].onActive(event);
        } else {
            for (int i = 0; i < array.length; i++)
                array[i].onInactive(event);
        }
    }

    /**
     * Fires a status event if there are listeners.
     */
    public void fireStatusEvent(StatusEvent event) {
        if (listeners == null || listeners.size() == 0)
            return;

        StatusListener[] array;
        synchronized (this) {
            // don't ever deliver event while holding a lock

            array = new StatusListener[listeners.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = (StatusListener)listeners.elementAt(i);
        }

        if (Device.getInstance().isEventThread()) {
            // currently in the event thread so dispatch now
            deliverStatusEvent(array, event);
        } else {
            // post this event to the event thread
            synchronized (this) {
                pendingItems = array;
                pendingEvent = event;
                if (posted) {
                    // reuse the shared delivery task
                    Device.getInstance().dispatchShared(deliverTask);
                } else {
                    // deliver through a new task
                    Device.getInstance().dispatch(new DispatchTask(this));
                }
                pendingItems = null;
                pendingEvent = null;
            }
        }
    }

    /**
     * Delivers a pending event in the event thread; the kind of listener array tells the kind of
     * event.
     */
    void deliver(Object[] items, Object event) {
        if (items instanceof CoordinateListener[]) {
            int[] args = (int[]) event;
            deliverIntEvent((CoordinateListener[]) items, args[0], args[1]);
        } else if (items instanceof CommandListener[]) {
            int[] args = (int[]) event;
            deliverIntPairEvent((CommandListener[]) items, args[0], args[1]);
        } else if (items instanceof FetchCallback[]) {
            Object[] args = (Object[]) event;
            deliverStringEvent((FetchCallback[]) items, (String) args[0], (EventData) args[1]);
        } else if (items instanceof Listener2[]) {
            deliverStateEvent((Listener2[]) items, (Event) event);
        } else if (items instanceof StatusListener[]) {
            deliverStatusEvent((StatusListener[]) items, (StatusEvent) event);
        }
    }

    static Object[] pendingItemsOf(EventDispatcher2 dispatcher) {
        return dispatcher.pendingItems;
    }

    static Object pendingEventOf(EventDispatcher2 dispatcher) {
        return dispatcher.pendingEvent;
    }
}
