/**
 * Delivers an event of an EventDispatcher2 on the event thread. A task made while an event is
 * pending keeps that event; the shared task of the dispatcher reads the pending event when it
 * runs.
 */
class DispatchTask implements Runnable {

    private final EventDispatcher2 dispatcher;
    private final Object[] items;
    private final Object event;

    DispatchTask(EventDispatcher2 dispatcher) {
        this.dispatcher = dispatcher;
        // The pending items and event are read at construction; a task made with no items pending
        // reads them when it runs, so a shared task delivers the latest event.
        this.items = EventDispatcher2.pendingItemsOf(dispatcher);
        this.event = EventDispatcher2.pendingEventOf(dispatcher);
    }

    public void run() {
        if (items != null) {
            dispatcher.deliver(items, event);
        } else {
            Object[] pending = EventDispatcher2.pendingItemsOf(dispatcher);
            // Nothing is delivered when no items are pending at run time.
            if (pending != null) {
                dispatcher.deliver(pending, EventDispatcher2.pendingEventOf(dispatcher));
            }
        }
    }
}
