/**
 * The sync window opened from the main menu: the list of sync profiles and the actions on them
 * (start, new, edit, delete). The profile editor (SyncProfileForm) and the delete question are
 * windows of their own whose keys this window handles too.
 */
public class ProxyWindow extends ListBase implements Listener2, Controller, DialogCallback {
    private final MainMenu menu;

    private final ToolItem backButton;
    private final ToolItem startButton;
    private final ToolItem newButton;
    private final ToolItem editButton;
    private final ToolItem deleteButton;
    private final ToolItem cancelButton;
    private final ToolItem saveButton;
    private final ToolItem yesButton;
    private final ToolItem noButton;

    /** The window of the editor or of the delete question. */
    private BrowserWindow window = null;
    private SyncProfileForm form = null;
    /** The profile being edited (a fresh one for new) or asked about. */
    private SignOn profile = null;

    public ProxyWindow(MainApp app, MainMenu menu) {
        super(app, 1);
        this.menu = menu;
        setHeader(Messages.get(9));
        backButton = new ToolItem(Messages.get(32), app.getRotate270Image());
        backButton.setFlat(true);
        startButton = new ToolItem(Messages.get(45));
        newButton = new ToolItem(Messages.get(43));
        editButton = new ToolItem(Messages.get(41));
        deleteButton = new ToolItem(Messages.get(40));
        cancelButton = new ToolItem(Messages.get(27), app.getRotate270Image());
        cancelButton.setFlat(true);
        saveButton = new ToolItem(Messages.get(39));
        yesButton = new ToolItem(Messages.get(292));
        noButton = new ToolItem(Messages.get(293));
        refreshList();
        setListener(this);
    }

    /**
     * Lists the profiles by name, each labelled with its transfer mode.
     */
    private void refreshList() {
        // Rows and buttons are rebuilt from scratch on each refresh, so removed or renamed
        // profiles disappear.
        clearItems();
        clearButtons();
        String[] names = SignOn.listNames();
        for (int i = 0; i < names.length; i++) {
            SignOn p = SignOn.find(names[i]);
            // Each row shows the name, the sync image, and message 309 followed by the name of the
            // transfer mode.
            getListView().add(new HostKey(names[i], getController().getSyncImage(),
                    Messages.get(309) + CopyOptions.getName(p.getTransferMode())));
        }
        addFirst(backButton);
        addItem(backButton);
        addItem(newButton);
        // Start, edit and delete appear only when a profile exists; otherwise new is the default.
        if (names.length > 0) {
            addItem(startButton);
            addItem(editButton);
            addItem(deleteButton);
            setDefault(startButton);
            setFocus(startButton);
        } else {
            setDefault(newButton);
        }
    }

    public void onEvent(Event event) {
        Widget source = event.getHtmlSource();
        if (source == null) {
            return;
        }
        // The selected row is resolved first; start, edit and delete need a HostKey row.
        SignOn selected = null;
        Object row = getListView().getSelectedItem();
        if (row instanceof HostKey) {
            selected = SignOn.find(((HostKey) row).getName());
        }
        if (source == backButton) {
            menu.showWindow();
        } else if (source == newButton) {
            showEditor(new SignOn());
        } else if (source == cancelButton || source == noButton) {
            showWindow();
        } else if (source == saveButton) {
            save();
        } else if (source == yesButton) {
            // profile is the one chosen when delete was pressed, not the row selected now.
            SignOn.remove(profile.getName(), true);
            refreshList();
            showWindow();
        } else if (selected == null) {
            return;
        } else if (source == startButton) {
            // The sync runs as a submitted task; this window stays shown.
            AppInstance.getInstance().submit(new SyncTask(getController(), selected));
        } else if (source == editButton) {
            showEditor(selected);
        } else if (source == deleteButton) {
            profile = selected;
            // The title of the question names the profile; yes and no are its only items.
            window = newChildWindow(Messages.get(40) + ": " + selected.getName(),
                    new ToolItem[] { yesButton, noButton });
            window.setListener(this);
            window.showWindow();
        }
    }

    /** The editor window of a profile; save stores it, cancel drops the input. */
    private void showEditor(SignOn p) {
        // profile is kept for save, which treats an empty name as a new profile.
        profile = p;
        window = new BrowserWindow(getController());
        window.setTitle(Messages.get(9));
        // no default key: fire belongs to the form's rows (a check box, a choice); two items sit
        // on the soft keys, save on the left, cancel on the right (and back) key
        window.addSoftKey(saveButton);
        window.addSoftKey(cancelButton);
        form = new SyncProfileForm(this, getController(), this, p, p.getName());
        form.setBorderVisible(false);
        form.setExpanded(true);
        // The form is expanded and borderless; the window itself does not scroll.
        window.setScrollable(false);
        window.add((Object) "Center", (StatusEvent) form);
        window.setListener(this);
        window.showWindow();
    }

    /**
     * Stores the form's profile under its (new) name; a renamed profile leaves its old name. An
     * invalid form (no name, no source or target, a repeat that is no number) stays open.
     */
    private void save() {
        // Edits go into a copy built from the profile's table, so a failed save leaves profile
        // unchanged.
        SignOn edited = new SignOn(profile.toTable());
        String name = null;
        try {
            if (form.validate()) {
                name = form.applyTo(edited);
            }
        } catch (NumberFormatException e) {
            name = null;
        }
        if (name == null) {
            // The editor stays open; messages 76 and 95 are shown over its window.
            showConfirm(Messages.get(76), Messages.get(95), window);
            return;
        }
        // A renamed profile loses its old entry before the new one is stored, so it is not listed
        // twice; a new profile has an empty name and skips this.
        if (profile.getName().length() > 0 && !profile.getName().equals(name)) {
            SignOn.remove(profile.getName(), false);
        }
        SignOn.store(edited, true, false);
        // The list is rebuilt so new and renamed names show.
        refreshList();
        showWindow();
    }

    /** The window that shows the profile form. */
    public BrowserWindow getWindow() {
        return window;
    }
}
