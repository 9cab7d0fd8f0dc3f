/**
 * Listener of the yes/no/cancel prompt shown when a changed filter form is left.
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

    /**
     * Yes saves the form, no leaves it for the filter list, cancel goes back to the form.
     */
    public void onEvent(Event event) {
        // The buttons are matched by identity, so the same ToolItem objects that are on the prompt
        // must be passed to the constructor. Any other source is ignored.
        Widget source = event.getHtmlSource();
        if (source == this.yesButton) {
            this.owner.saveFilter();
        } else if (source == this.noButton) {
            // Leaving without saving drops the changes and shows the filter list.
            FileActionListener.getFrame(this.owner).showWindow();
        } else if (source == this.cancelButton) {
            FileActionListener.getDialog(this.owner).showWindow();
        }
    }
}
