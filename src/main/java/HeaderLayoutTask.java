/**
 * Lays a StatusPanel out again on the event thread after its header first got text.
 */
class HeaderLayoutTask implements Runnable {

    private final StatusPanel panel;

    HeaderLayoutTask(StatusPanel panel) {
        this.panel = panel;
    }

    /**
     * This method only revalidates. Posting it to the event thread is left to the caller.
     */
    public void run() {
        panel.revalidate();
    }
}
