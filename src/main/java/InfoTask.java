/**
 * Timer task that keeps the short info label of a terminal view until its time has passed.
 */
class InfoTask implements TimedTask {

    private final TextEditorPanel owner;

    InfoTask(TextEditorPanel owner) {
        this.owner = owner;
    }

    /**
     * Once the info time has passed, the task removes itself from the timer, clears the owner's
     * info task and repaints the owner.
     */
    public boolean tick() {
        // The task stays scheduled while the owner's info time lies in the future.
        if (System.currentTimeMillis() < TextEditorPanel.infoTimeOf(owner)) {
            return true;
        }
        // The task removes itself from the screen and clears the owner's reference. It still
        // returns true.
        owner.getScreen().remove(this);
        TextEditorPanel.setInfoTask(owner, null);
        owner.repaint();
        return true;
    }

    public void draw(Canvas canvas) {
    }
}
