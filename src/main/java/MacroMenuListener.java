/**
 * Dispatches clicks from a macro list screen's toolbar by comparing the event source with each
 * known button. The back item returns to the owner's window. Edit opens an edit dialog for the
 * selected entry's name, new opens one with an empty name, and help submits a HelpTask for
 * "editmacro.dox". Delete first asks for confirmation in a child window, whose outcome a
 * CloseActionListener handles. The static accessors hand the owner and model to other classes.
 */
class MacroMenuListener implements Listener2 {
    private final ListBase model;
    private final ToolItem editButton;
    private final ToolItem newButton;
    private final ToolItem deleteButton;
    private final ToolItem helpButton;
    private final TerminalContainer owner;

    MacroMenuListener(TerminalContainer owner, ListBase vKBList, ToolItem cmdEdit, ToolItem cmdNew, ToolItem cmdDelete,
            ToolItem cmdHelp) {
        this.owner = owner;
        this.model = vKBList;
        this.editButton = cmdEdit;
        this.newButton = cmdNew;
        this.deleteButton = cmdDelete;
        this.helpButton = cmdHelp;
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source != null) {
            // The selection is read once for all buttons. Edit and delete do nothing when no value
            // is selected, while new and back ignore the selection.
            GroupItem item = this.model.getSelectedItem();
            HostKey entry = (HostKey) item.getSelectedValue();

            // The back item is fetched from the owner on each event rather than stored, so it is
            // compared with whatever the owner currently returns.
            if (source == TerminalContainer.getBackItem(this.owner)) {
                TerminalContainer.getWindow(this.owner).showWindow();
            } else if (source == this.editButton) {
                if (entry != null) {
                    TerminalContainer.buildEditDialogFor(this.owner, entry.getName(), this.model).showWindow();
                }
            } else if (source == this.newButton) {
                TerminalContainer.buildEditDialogFor(this.owner, "", this.model).showWindow();
            } else if (source == this.deleteButton) {
                if (entry != null) {
                    // ask for confirmation before acting on the selected entry
                    ToolItem query = new ToolItem(Messages.getInstance().getText(30));
                    ToolItem abort = new ToolItem(Messages.getInstance().getText(27));
                    // The abort button is drawn flat, which sets it apart from the confirming
                    // button.
                    abort.setFlat(true);

                    ToolItem[] buttons = { query, abort };
                    // The dialog title is a localized text followed by the entry's name. The
                    // buttons appear in array order, confirm first.
                    BrowserWindow dialog = this.model.newChildWindow(
                            Messages.getInstance().getText(103) + " " + entry.getName(), buttons);
                    // The listener receives both buttons and the entry so it can tell which was
                    // pressed and what it applies to. It is attached before the dialog is shown.
                    dialog.addListener(new CloseActionListener(this, query, entry, abort));

                    dialog.showWindow();
                }
            } else if (source == this.helpButton) {
                AppInstance.getInstance().submit(
                        new HelpTask(TerminalContainer.getHost(this.owner), this.model, "editmacro.dox"));
            }
        }
    }

    /**
     * Static accessors give other classes the owner and model without widening field access.
     */
    static TerminalContainer getOwner(MacroMenuListener macroMenuListener) {
        return macroMenuListener.owner;
    }

    static ListBase getModel(MacroMenuListener macroMenuListener) {
        return macroMenuListener.model;
    }
}
