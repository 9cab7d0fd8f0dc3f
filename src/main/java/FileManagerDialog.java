/**
 * The file filter window: lists the saved filters to apply to the current browser tab, make,
 * edit or remove. The edit window (OptionsPanel, FileActionListener) uses the back (ok), save
 * (cancel) and help (filter) buttons of this window.
 */
public class FileManagerDialog extends ListBase implements Listener2 {

    private MainScreen screen;

    /** The window shown when this one opened (the settings list): Back without a main screen. */
    private final Screen previous;

    private ToolItem backButton;

    private ToolItem saveButton;

    private ToolItem helpButton;

    private ToolItem applyButton;

    private ToolItem newButton;

    private ToolItem editButton;

    private ToolItem removeButton;

    /**
     * @param screen the main screen whose current browser tab gets the applied filter, or null
     *            when opened from the settings menu
     */
    public FileManagerDialog(MainApp app, MainScreen screen) {
        super(app, 1);
        this.screen = screen;
        // This is read while this window is being built, so it is the window that opened this one.
        this.previous = app.getRootScreen();
        setHeader(Messages.get(16));
        this.backButton = new ToolItem(Messages.get(32), app.getRotate270Image());
        this.backButton.setFlat(true);
        this.saveButton = new ToolItem(Messages.get(39));
        this.helpButton = new ToolItem(Messages.get(24));
        this.applyButton = new ToolItem(Messages.get(67));
        this.newButton = new ToolItem(Messages.get(43));
        this.editButton = new ToolItem(Messages.get(41));
        this.removeButton = new ToolItem(Messages.get(40));
        refreshList();
        setListener(this);
    }

    /**
     * Lists the saved filters by pattern.
     */
    private void refreshList() {
        // Items and buttons are cleared first, so repeated refreshes do not add them twice.
        clearItems();
        clearButtons();
        FileFilter[] filters = FileFilter.getFilters();
        for (int i = 0; i < filters.length; i++) {
            getListView().add(new HostKey(filters[i].getPattern(), filters[i]));
        }
        addFirst(this.backButton);
        addItem(this.backButton);
        addItem(this.helpButton);
        addItem(this.newButton);
        // Apply, edit and remove need a filter to act on. Apply also needs a main screen whose tab
        // can take the filter.
        if (filters.length > 0) {
            if (this.screen != null) {
                addItem(this.applyButton);
            }
            addItem(this.editButton);
            addItem(this.removeButton);
        }
    }

    /** Lists the filters again after one was saved or removed. */
    public void refresh() {
        refreshList();
        // The list is rebuilt first, so the base refresh works on the new items.
        super.refresh();
    }

    /** Shows the list again once a filter was saved or removed (the form is on show then). */
    public void activate() {
        // Nothing happens if the list is already on show.
        if (!isShowing()) {
            showWindow();
        }
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        // The selection counts only if it holds a FileFilter; anything else leaves selected null.
        FileFilter selected = null;
        Object item = getListView().getSelectedItem();
        if (item instanceof HostKey && ((HostKey) item).getValue() instanceof FileFilter) {
            selected = (FileFilter) ((HostKey) item).getValue();
        }
        if (source == this.backButton) {
            // Back goes to the main screen if there is one, else to the opening window if it is a
            // BrowserWindow, else to the previous screen.
            if (this.screen != null) {
                this.screen.showWindow();
            } else if (this.previous instanceof BrowserWindow) {
                ((BrowserWindow) this.previous).showWindow();
            } else {
                SettingsStore.app.showPrevious();
            }
        } else if (source == this.helpButton) {
            AppInstance.getInstance().execute(new HelpTask(getController(), this, "filefilter.dox"));
        } else if (source == this.newButton) {
            showEditWindow(null);
        } else if (selected == null) {
            return;
        } else if (source == this.applyButton) {
            // The apply button is only listed when there is a main screen, so screen is set here.
            // The filter is dropped if no browser comes back.
            BrowserContainer browser = this.screen.clearBinding();
            this.screen.showWindow();
            if (browser != null) {
                browser.applyFilter(selected);
            }
        } else if (source == this.editButton) {
            showEditWindow(selected);
        } else if (source == this.removeButton) {
            AppInstance.getInstance().execute(
                new FileSelectAction(getController(), selected, null, 3, this, this, null));
        }
    }

    /**
     * The filter form; saving goes through FileSelectAction (mode 0), which replaces the edited
     * filter.
     */
    private void showEditWindow(FileFilter filter) {
        BrowserWindow win = new BrowserWindow(getController());
        win.setTitle(Messages.get(16));
        // The edit window shares this dialog's back, save and help items instead of making its
        // own.
        win.setDefaultKey(this.backButton);
        win.addSoftKey(this.backButton);
        win.addSoftKey(this.saveButton);
        win.addSoftKey(this.helpButton);
        // The filter is null when the new button opened the form.
        OptionsPanel form = new OptionsPanel(this, getController(), win, filter);
        form.setExpanded(true);
        win.setScrollable(false);
        win.add((Object) "Center", (StatusEvent) form);
        win.setListener(new FileActionListener(this, form, filter, this, win));
        win.showWindow();
    }

    /**
     * These accessors give the edit window's listener and form the shared items.
     */
    static ToolItem getBackButton(FileManagerDialog dialog) {
        return dialog.backButton;
    }

    static ToolItem getSaveButton(FileManagerDialog dialog) {
        return dialog.saveButton;
    }

    static ToolItem getHelpButton(FileManagerDialog dialog) {
        return dialog.helpButton;
    }
}
