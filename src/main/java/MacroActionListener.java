/**
 * The commands of the key macro dialog: save stores the macro and goes back to the macro list,
 * help shows the macro help page.
 */
class MacroActionListener implements Listener2 {

    private final TerminalContainer container;
    private final SettingsPanel panel;
    private final BrowserWindow dialog;
    private final BrowserWindow parent;
    private final ToolItem saveCommand;
    private final ToolItem helpCommand;

    MacroActionListener(TerminalContainer container, SettingsPanel panel, BrowserWindow dialog, BrowserWindow parent,
            ToolItem saveCommand, ToolItem helpCommand) {
        this.container = container;
        this.panel = panel;
        this.dialog = dialog;
        this.parent = parent;
        this.saveCommand = saveCommand;
        this.helpCommand = helpCommand;
    }

    public void onEvent(Event event) {
        // Sources are matched by identity against the command objects given to the constructor and
        // against the container's back item; any other source is ignored.
        Widget source = event.getHtmlSource();
        if (source == saveCommand) {
            // When validation fails, nothing is stored and the dialog stays on screen.
            if (panel.validate()) {
                SettingsStore.putMenuKey(panel.getMacroName(), panel.getKeys(), panel.isEnterSent());
                SettingsStore.saveMenuKeys(true, true);
                // The macro menu is built only after the key has been put and saved, so it is made
                // from the updated store.
                TerminalContainer.buildMacroMenuFor(container).showWindow();
            }
        } else if (source == helpCommand) {
            // Help is submitted as a task to the application instance instead of running here, and
            // is given the container's host and this dialog.
            AppInstance.getInstance().submit(new HelpTask(TerminalContainer.getHost(container), dialog, "editmacro.dox"));
        } else if (source == TerminalContainer.getBackItem(container)) {
            // Back returns to the parent window without storing anything.
            parent.showWindow();
        }
    }
}
