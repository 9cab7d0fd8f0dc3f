/**
 * Listener of the choice screen of UiCommand.askChoice: stores the label of the pressed item
 * in the result and wakes the waiting task.
 */
class ChoiceCallback implements Listener2 {

    private final UiCommand command;
    private final String[] result;

    ChoiceCallback(UiCommand command, String[] result) {
        this.command = command;
        this.result = result;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        // Events from other widgets are ignored, and the waiting task keeps sleeping.
        if (!(source instanceof ToolItem)) {
            return;
        }
        // The waiter locks this same array, so the label is stored before notify wakes it.
        synchronized (result) {
            result[0] = ((ToolItem) source).getLabel();
            result.notify();
        }
    }
}
