/**
 * Routes clicks from three buttons of an ActionHandler3, compared by identity. The first button
 * runs the handler's action, the second shows its frame again, and the third shows the window from
 * its dialog factory. Clicks from any other source are ignored.
 */
class ThreeButtonActionListener implements Listener2 {
    private final ToolItem firstButton;
    private final ToolItem secondButton;
    private final ToolItem thirdButton;

    private final ActionHandler3 owner;

    ThreeButtonActionListener(ActionHandler3 owner, ToolItem cmdOK, ToolItem cmdCancel, ToolItem cmdClose) {
        this.owner = owner;
        this.firstButton = cmdOK;
        this.secondButton = cmdCancel;
        this.thirdButton = cmdClose;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == this.firstButton) {
            ActionHandler3.runHandleAction(this.owner);
        } else if (source == this.secondButton) {
            ActionHandler3.getFrame(this.owner).showWindow();
        } else if (source == this.thirdButton) {
            ActionHandler3.getDialogFactory(this.owner).showWindow();
        }
    }
}
