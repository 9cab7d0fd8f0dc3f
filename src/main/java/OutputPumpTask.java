import java.io.IOException;

/**
 * Runs the read side of a terminal: pumps the remote output into the terminal view.
 */
class OutputPumpTask implements Runnable {

    private final TerminalContainer container;

    OutputPumpTask(TerminalContainer container) {
        this.container = container;
    }

    public void run() {
        // A normal return from the pump just ends the thread; only an IOException is logged and
        // treated as a fatal disconnect.
        try {
            TerminalContainer.accessPumpOutput(container);
        } catch (IOException e) {
            Logger log = TerminalContainer.accessLog();
            if (log.isErrorEnabled()) {
                log.errorCause("terminal output failed.", e);
            }
            container.onFatalDisconnect();
        }
    }
}
