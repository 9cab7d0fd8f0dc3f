/**
 * Listener of the input form of EditSettingsAction; the ok item tells the two items apart.
 */
class OptionListener implements Listener2 {

    private final EditSettingsAction owner;
    private final ToolItem ok;

    OptionListener(EditSettingsAction owner, ToolItem ok) {
        this.owner = owner;
        this.ok = ok;
    }

    public void onEvent(Event event) {
        throw new RuntimeException("GAP: OptionListener.onEvent");
    }
}
