/**
 * Listener of the input screen of UiCommand.askInput: stores the typed text in the result, or
 * null when the cancel item was pressed, and wakes the waiting task.
 */
class InputCallback implements Listener2 {

    private final UiCommand command;
    private final String[] result;
    private final ToolItem cancel;
    private final InputScreen input;

    InputCallback(UiCommand command, String[] result, ToolItem cancel, InputScreen input) {
        this.command = command;
        this.result = result;
        this.cancel = cancel;
        this.input = input;
    }

    public void onEvent(Event event) {
        // Events without a source are ignored, and the waiting task stays blocked.
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        // The result array is the monitor the asking task waits on. Writing and notifying under
        // its lock ensures the waiter sees the value.
        synchronized (result) {
            result[0] = (source == cancel) ? null : input.getText();
            result.notify();
        }
    }
}
