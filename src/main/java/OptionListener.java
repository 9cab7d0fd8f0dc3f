/**
 * Listener of the exit prompt of EditSettingsAction; the ok item tells the two items apart.
 */
class OptionListener implements Listener2 {

    private final EditSettingsAction owner;
    private final ToolItem ok;

    OptionListener(EditSettingsAction owner, ToolItem ok) {
        this.owner = owner;
        this.ok = ok;
    }

    /**
     * Ok ends the program; the other item goes back to the screen whose bar holds the exit item.
     */
    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        // Events with no HTML source widget are ignored.
        if (source == null) {
            return;
        }
        ContainerPanel bar = EditSettingsAction.getOwner(owner);
        // The ok item is told apart from the other item by identity.
        if (source == ok) {
            ContainerPanel.getController(bar).shutdown();
        } else {
            ContainerPanel.getController(bar).showScreen(ContainerPanel.getContainer(bar));
        }
    }
}
