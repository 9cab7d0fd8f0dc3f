/**
 * Delivers an event of a UiCommand on the event thread (see UiCommand.postEventData).
 */
class QueuedEvent implements Runnable {

    private final UiCommand command;
    private final int operation;
    private final Object target;
    private final Object parameter;

    QueuedEvent(UiCommand command, int operation, Object target, Object parameter) {
        this.command = command;
        this.operation = operation;
        this.target = target;
        this.parameter = parameter;
    }

    public void run() {
        command.handleEvent(operation, target, parameter);
    }
}
