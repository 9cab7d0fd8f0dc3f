/**
 * One entry of the in-memory log: a doubly linked list node with a message and its time.
 */
public class LogEntry {
    private String message;
    private long time;
    private LogEntry previous;
    /**
     * A new entry has no successor until setNext links one.
     */
    private LogEntry next = null;

    public LogEntry(String message, long time, LogEntry previous) {
        this.message = message;
        this.time = time;
        this.previous = previous;
    }

    static String getMessage(LogEntry e) {
        return e.message;
    }

    static void setMessage(LogEntry e, String message) {
        e.message = message;
    }

    static long getTime(LogEntry e) {
        return e.time;
    }

    static void setTime(LogEntry e, long time) {
        e.time = time;
    }

    static LogEntry getNext(LogEntry e) {
        return e.next;
    }

    static void setNext(LogEntry e, LogEntry next) {
        e.next = next;
    }

    static void setPrevious(LogEntry e, LogEntry previous) {
        e.previous = previous;
    }

    /**
     * Detaches and returns the node before e (the old head once the head moved on to e), so it
     * can be reused.
     */
    static LogEntry takeHead(LogEntry e) {
        // Both links are cut so the old head no longer reaches into the list; null when e has no
        // predecessor.
        LogEntry head = e.previous;
        e.previous = null;
        if (head != null) {
            head.next = null;
        }
        return head;
    }
}
