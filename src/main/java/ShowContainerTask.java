/**
 * Shows a terminal container on the event thread.
 */
class ShowContainerTask implements Runnable {

    private final TerminalContainer container;

    ShowContainerTask(TerminalContainer container) {
        this.container = container;
    }

    /**
     * Kept as a task so the container is shown from the event thread.
     */
    public void run() {
        container.showContainer();
    }
}
