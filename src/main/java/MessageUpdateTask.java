/**
 * Sets the message text of a StatusPanel on the event thread.
 */
class MessageUpdateTask implements Runnable {

    private final StatusPanel panel;
    private final String message;

    MessageUpdateTask(StatusPanel panel, String message) {
        this.panel = panel;
        this.message = message;
    }

    /**
     * Runs on the event thread, so the text is never set from a worker thread.
     */
    public void run() {
        panel.setMessage(message);
    }
}
