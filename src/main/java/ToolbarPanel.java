/**
 * Panel with a labelled header holding a marker button, and a button in the center.
 */
class ToolbarPanel extends Field {

    /**
     * The button in the center of the panel.
     */
    ToolbarButton center;

    /**
     * The help button, only present when there is a help text.
     */
    ToolbarButton east;

    /**
     * The marker button in the header.
     */
    MarkerButton control;

    private final OptionForm manager;

    ToolbarPanel(final OptionForm manager, final MainApp app, final String toolbarName, final String helpText,
            final Bitmap helpImage, final Screen parent) {
        super(manager, new Gap());
        this.manager = manager;

        center = new ToolbarButton(app, app.getBookmarksImage(), "", new ToolItem("dummy"), //$NON-NLS-1$ //$NON-NLS-2$

                new ToolbarAction(this, manager, app, parent), app.getButtonStyle());

        final Panel panel2 = new Panel(new Gap());

        control = new MarkerButton();

        final LabelComponent label = new LabelComponent(toolbarName);
        label.getUnselectedStyle().setTransparency(0);
        label.getUnselectedStyle().setPadding(2, 0);
        label.getUnselectedStyle().setMargin(2, 0);

        // The help button is created and laid out only when help text exists, so east may be null.
        if (helpText != null) {
            east = new ToolbarButton(app, app.getBookmarksImage(), "?", //$NON-NLS-1$
                    new ToolItem("dummy"), //$NON-NLS-1$
                    new HelpAction(app, helpText, helpImage, parent));
            // The help button goes in the panel's own East slot, beside the header and center.
            addComponent((Object) "East", (StatusEvent) east); //$NON-NLS-1$
        }

        panel2.addComponent((Object) "West", (StatusEvent) label); //$NON-NLS-1$
        panel2.addComponent((Object) "East", (StatusEvent) control); //$NON-NLS-1$
        panel2.setScrollable(false);

        // Scrolling is off for both header and panel so the layout keeps its fixed size.
        addComponent((Object) "North", (StatusEvent) panel2); //$NON-NLS-1$
        addComponent((Object) "Center", (StatusEvent) center); //$NON-NLS-1$
        setScrollable(false);
    }

    public StatusEvent getCenterPanel() {
        return center;
    }

    public StatusEvent getEastPanel() {
        return east;
    }

    /**
     * Enables or disables the marker button.
     *
     * @param enabled1
     *            <code>true</code> to enable the marker button,
     *            <code>false</code> otherwise.
     */
    public void setEastEnabled(final boolean enabled1) {
        control.setEnabled(enabled1);
    }
}
