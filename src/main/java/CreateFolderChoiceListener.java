/**
 * Listener of the yes/no/cancel prompt shown before a new folder is made.
 */
class CreateFolderChoiceListener implements Listener2 {

    private final FileActionListener owner;
    private final ToolItem noButton;
    private final ToolItem yesButton;
    private final ToolItem cancelButton;

    CreateFolderChoiceListener(FileActionListener owner, ToolItem noButton, ToolItem yesButton, ToolItem cancelButton) {
        this.owner = owner;
        this.noButton = noButton;
        this.yesButton = yesButton;
        this.cancelButton = cancelButton;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: CreateFolderChoiceListener.onEvent");
    }
}
