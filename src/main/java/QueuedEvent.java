/**
 * Delivers an event of a UiCommand on the event thread (see UiCommand.postEventData).
 */
class QueuedEvent implements Runnable, Condition {

    private final UiCommand command;
    private final int operation;
    private final Object target;
    private final Object parameter;
    private boolean done = false;

    QueuedEvent(UiCommand command, int operation, Object target, Object parameter) {
        this.command = command;
        this.operation = operation;
        this.target = target;
        this.parameter = parameter;
    }

    public void run() {
        try {
            command.handleEvent(operation, target, parameter);
        } finally {
            // Set in finally so isValid reports the event as handled even when handleEvent throws.
            done = true;
        }
    }

    /** True once the event has been handled. */
    public boolean isValid() {
        return done;
    }
}
