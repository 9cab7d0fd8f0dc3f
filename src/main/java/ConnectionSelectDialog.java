/**
 * This window lists all connection configurations.
 * It provides access to the bookmarks list and acts
 * as a main menu.
 */
public class ConnectionSelectDialog extends ListBase implements Listener2, ListenerIface, CommandListener {

    private static final Logger log = Logger.getLogger(ConnectionSelectDialog.class);

    /** This button displays the online help */
    private ToolItem helpButton;

    /** This button exits the window */
    private ToolItem backButton;

    /** This button shows details of the selected bookmark */
    private ToolItem openButton;

    /** This button saves the bookmark of the detail dialog */
    private ToolItem saveButton;

    /** Button to create new bookmarks */
    private ToolItem newButton;

    /** This button deletes a bookmark */
    private ToolItem deleteButton;

    /** Button to edit existing bookmarks */
    private ToolItem editButton;

    /** This button connects to the selected bookmark */
    private ToolItem connectButton;

    /** This button opens a new connection */
    private ToolItem selectButton;

    /** The frame that owns this object */
    private BrowserWindow owner;


    /**
     * Create a new instance.
     *
     * @param owner the wrapper object
     * @param content the owning window
     */
    public ConnectionSelectDialog(MainApp owner, BrowserWindow content) {

        super(owner, 1);

        // Export mode is checked first, so it wins when both export and import mode are set.
        String mode = AppInstance.getInstance().isExportMode()
                ? "Export Target" : AppInstance.getInstance().isImportMode()
                ? "Import Source" : Messages.instance().get(5);

        setHeader(mode);

        this.owner = content;

        //  menu
        helpButton = new ToolItem(Messages.instance().get(24));
        openButton = new ToolItem(Messages.instance().get(38));
        selectButton = new ToolItem(Messages.instance().get(26));
        backButton = new ToolItem(Messages.instance().get(32), owner.getRotate270Image());
        backButton.setFlat(true);

        saveButton = new ToolItem(Messages.instance().get(39));

        //  dialog
        newButton = new ToolItem(Messages.instance().get(6));
        deleteButton = new ToolItem(Messages.instance().get(40));
        editButton = new ToolItem(Messages.instance().get(41));
        connectButton = new ToolItem(Messages.instance().get(42));

        // Buttons must be created before refreshList, because it calls updateButtons, which adds
        // them.
        refreshList();

        setListener(this);
        // a bookmark row offers other actions than the Mobile and Remote rows
        getListView().getModel().addSelectionListener(this);
    }

    /**
     * Lists Bookmarks.
     */
    public void refreshList() {

        super.clearItems();

        FileListView lv = getListView();

        //	make a virtual module for mobile connection
        HostKey mobile = new HostKey("Mobile", getController().getFolderImage(), Messages.get(298));
        // The two virtual rows are matched by the names "Mobile" and "Remote" in onAction;
        // renaming either breaks the terminal action.
        lv.add(mobile);

        //	make a virtual module for remote connection
        HostKey remote = new HostKey("Remote", getController().getFilesystemsImage(), Messages.get(299));
        lv.add(remote);

        Bookmark[] entries = Bookmark.getAllEntries(AppInstance.getInstance().isImportMode());

        for (int i = 0; i < entries.length; i++) {

            entries[i].setData(getController().getBookmarksImage());
            entries[i].setLabel(Bookmark.typeName(entries[i].getType()) + " " + Messages.get(300));
            getListView().add(entries[i]);
        }

        //	register actions
        updateButtons();
    }

    /**
     * Rebuilds the menu from the current selection; called on refresh and on resize.
     */
    private void updateButtons() {

        clearButtons();
        addFirst(backButton);

        addItem(backButton);
        addItem(helpButton);

        ListItem selected = (ListItem) getListView().getSelectedItem();

        //	no action for empty list
        if (selected == null) {

            // With nothing selected only close and help are offered.
            return;
        }

        boolean bookmarkSelected = (selected instanceof Bookmark);

        // Editing is allowed only for edition 0 and outside import mode; showDetails uses the same
        // test for delete.
        boolean edition = (Edition.getEdition() == 0) &&
                !AppInstance.getInstance().isImportMode();

        if (bookmarkSelected) {

            if (edition) {

                //  delete
                addItem(deleteButton);

                //  edit current selection
                addItem(editButton);

                //  add a new bookmark
                addItem(newButton);
            }

            //  dial
            addItem(connectButton);

            // openButton is set as default and focus but is never added to this menu.
            setDefault(openButton);
            setFocus(openButton);

        } else {

            if (edition) {

                //  add a new bookmark
                addItem(newButton);
            }

            //  new connection from scratch
            addItem(selectButton);

            setDefault(selectButton);
            setFocus(selectButton);
        }
    }

    /**
     * Handle commands sent by widgets.
     *
     * @param event the event sent by the widget
     */
    public void onEvent(Event event) {

        Widget source = event.getHtmlSource();

        if (source == null) {

            return;
        }

        ListItem selected = (ListItem) getListView().getSelectedItem();

        Bookmark entry = null;

        if (selected instanceof Bookmark) {

            // Bookmarks share the list with HostKey rows, so entry stays null for the virtual rows
            // and every bookmark-only action is skipped.
            entry = (Bookmark) getListView().getSelectedItem();
        }

        if (source == backButton) {

            owner.showWindow();

        } else if (source == newButton) {

            createListDialog(true, true, Messages.instance().get(6)).showWindow();

        } else if (source == openButton) {

            //  display current selection
            if (entry != null) {

                showDetails(entry);
            }

        } else if (source == editButton) {

            if (entry != null) {

                // Only saved entries get a plain confirmation; the others either ask about the
                // host key or open a detail dialog built from a copy.
                if (entry.isSaved()) {

                    showConfirm("", Messages.instance().get(94) + ": " +
                            entry.getProperty(Bookmark.KEY_NAME), this);

                } else if (entry.usesHostKey()) {
                    
                    ToolItem yes = new ToolItem(Messages.instance().get(292));
                    ToolItem no = new ToolItem(Messages.instance().get(293));
                    ToolItem[] items = {yes, no};
                    BrowserWindow da = newChildWindow(Messages.instance().get(327), items);
                    
                    da.setListener(new ToolbarActionListener(this, no, yes, entry));
                    da.showWindow();
                    
                } else {
                    //  discard entry
                    createDetailDialog(entry.duplicate(), false, true, this).showWindow();
                }
            }

        } else if (source == deleteButton) {
            
            if (entry != null) {

                if (entry.usesHostKey()) {
                    
                    ToolItem yes = new ToolItem(Messages.instance().get(292));
                    ToolItem no = new ToolItem(Messages.instance().get(293));
                    ToolItem[] items = {yes, no};
                    BrowserWindow da = newChildWindow(Messages.instance().get(326), items);
                    
                    da.setListener(new DoxActionListener(this, no, yes, entry));
                    da.showWindow();
                    
                } else {
                    //  modify entry
                    AppInstance.getInstance().submit(new EditTask(getController(), entry, this, this));
                }
            }

        } else if (source == connectButton) {

            if (entry != null) {

                //  connect to a remote host
                AppInstance.getInstance().submit(new CacheBrowserNode(getController(), entry, this));
            }

        } else if (source == helpButton) {

            AppInstance.getInstance().submit(new HelpTask(getController(), this, "bookmarks.dox"));

        } else if (source == selectButton) {

            // The terminal action depends on which virtual row is selected; a selected bookmark
            // does nothing here.
            if (selected != null) {

                if (selected.getName().equals("Mobile")) {

                    //	create a Mobile connection
                    Bookmark bookmark = Bookmark.createLocal();

                    //	execute
                    AppInstance.getInstance().submit(new CacheBrowserNode(getController(), bookmark, this));

                } else if (selected.getName().equals("Remote")) {

                    //	create a new connection
                    Byte defaultBookmark = getController().getDefaultProfileType();

                    // With no default profile type the user picks one from a list that leaves out
                    // the mobile entry.
                    if (defaultBookmark == null) {
                        
                        String mode = AppInstance.getInstance().isExportMode() ? "Export Target" : AppInstance.getInstance().isImportMode()
                                ? "Import Source" : Messages.instance().get(88);

                        BrowserWindow newDialog = createListDialog(false, false, mode);
                        newDialog.showWindow();
                        
                    } else {
                    
                        Bookmark model = CacheBrowserNode.findBookmark( Bookmark.typeName( defaultBookmark ) );
                        
                        if ( model != null ) {
                        
                            // Works on a copy so the template bookmark keeps its name and
                            // timestamp.
                            Bookmark dummy = model.duplicate();
                            dummy.clearTimestamp();
                            dummy.setProperty( Bookmark.KEY_NAME, "" );
                                //  require explicit name for this bookmark
                            
                            if ( ( dummy.getType().byteValue() != Bookmark.TYPE_MOBILE.byteValue() )
                                    && ( dummy.getProperty( Bookmark.KEY_HOST ).equals( "" ) ) ) {
                                    
                                //  apply defaults if the host is empty
                                getController().applyDefaultSettings( dummy );
                            }
                            
                            //	open the new item as child
                            createDetailDialog(dummy, true, false, this).showWindow();
                        }
                    }
                }
            }
        }
    }

    /**
     * Display entry details.
     *
     * @param entry the bookmark to display
     */
    private void showDetails(Bookmark entry) {

        // The detail panel reuses this dialog's button objects, so events from it carry the same
        // sources that onAction tests.
        StatusPanel sp = new StatusPanel(getController());
        sp.setCancelable(false);
        sp.setHeader(Messages.instance().get(4));

        //	show contents
        sp.setMessage(entry.toString());

        //	build menu
        sp.addItem(backButton);
        sp.addItem(connectButton);

        //	decide to enable EDIT
        boolean edition = (Edition.getEdition() == 0) &&
                !AppInstance.getInstance().isImportMode();

        if (edition && !entry.isSaved()) {

            sp.addItem(editButton);
        }

        //	add listener
        sp.setListener(new ConfirmListener(this, entry, sp));

        //	activate dialog
        sp.showWindow();
    }

    /**
     * Create the list dialog.
     *
     * @param setupDialog passed to the selection listener
     * @param displayOptions if true, the mobile entry is listed
     * @param header the label
     * @return the dialog
     */
    private BrowserWindow createListDialog(boolean setupDialog, boolean displayOptions, String header) {

        // Mobile is listed only when displayOptions is set; every other module is always listed.
        ListBase newDialog = new ListBase(getController(), 7);
        FileListView lv = newDialog.getListView();

        //	add the modules found on this client
        String[] entries = getController().getOptionalModules();

        for (int n = 0; n < entries.length; n++) {

            //	list mobile only if requested
            if (entries[ n].equals("Mobile")) {

                if (displayOptions) {

                    HostKey mobile = new HostKey(entries[ n], getController().getFolderImage(), Messages.get(298));
                    lv.add(mobile);
                }

            } else {

                HostKey he = new HostKey(entries[ n], getController().getFilesystemsImage(), entries[ n] + " " +
                        Messages.get(301));

                lv.add(he);
            }
        }

        //  add terminal entries
        if (getController().supportsScreenshot() && !AppInstance.getInstance().isImportMode()) {

            //  SSH virtual terminal
            HostKey vt = new HostKey(Bookmark.typeName(Bookmark.TYPE_SSH_TERMINAL), getController().getScreenImage(),
                    "SSH virtual terminal");
            lv.add(vt);

            //  telnet virtual terminal
            vt = new HostKey(Bookmark.typeName(Bookmark.TYPE_TELNET), getController().getScreenImage(),
                    "Telnet virtual terminal");
            lv.add(vt);
        }

        newDialog.setHeader(header);
        newDialog.addFirst(backButton);
        newDialog.setDefault(selectButton);

        //  build new menu
        newDialog.addItem(backButton);
        newDialog.addItem(helpButton);
        newDialog.addItem(selectButton);

        newDialog.setListener(new SelectListener(this, newDialog, setupDialog));

        return newDialog;
    }

    /**
     * Create the detail dialog.
     *
     * @param patternEntry the initial configuration data
     * @param displayCredentials if true, saved input is restored
     * @param silent if true, a cancel button replaces the connect button
     * @param currentOwner the calling window
     * @return the dialog
     */
    private BrowserWindow createDetailDialog(Bookmark patternEntry, boolean displayCredentials, boolean silent, BrowserWindow currentOwner) {

        //	create the new top-level window
        BrowserWindow newDialog = new BrowserWindow(getController());

        //	set background
        newDialog.getContent().getBackgroundColor().setRgb(0xe2e2e2);

        newDialog.setHeader(Bookmark.typeName(patternEntry.getType()));
        newDialog.addFirst(backButton);
        newDialog.setDefault((Widget) null);

        //  build new menu
        newDialog.addItem(backButton);
        newDialog.addItem(helpButton);

        if (silent) {
            newDialog.addItem(saveButton);
        } else {

            newDialog.addItem(connectButton);
        }

        // The original name is saved before the form is built, so the listener can compare it with
        // the edited name.
        String orig = patternEntry.getProperty(Bookmark.KEY_NAME);

        //	add the data form as center panel
        ConnectionSettingsForm form = new ConnectionSettingsForm(getController(), patternEntry, silent, newDialog);

        // Saved input is restored only after the form exists, and before it is added to the
        // window.
        if (displayCredentials) {

            //	restore saved values
            form.restoreInput();
        }

        form.setButtonsVisible(false);
        form.setHelpVisible(true);
        form.setSaveEnabled(false);
        form.setExpanded(true);
        newDialog.setResizable(false);
        newDialog.setScrollable(false);

        newDialog.addPanel("Center", form);
        newDialog.showWindow();

        //	create input listener for pattern menu
        newDialog.setListener(new SettingsListener(this, form, orig, newDialog, silent, currentOwner, patternEntry));

        return newDialog;
    }

    /**
     * Package access to createDetailDialog for the listener classes.
     */
    static BrowserWindow showDetailDialog(ConnectionSelectDialog dialog, Bookmark patternEntry, boolean displayCredentials, boolean silent, BrowserWindow currentOwner) {
        return dialog.createDetailDialog(patternEntry, displayCredentials, silent, currentOwner);
    }

    /**
     * Package access to the buttons for the listener classes.
     */
    static ToolItem getBackButton(ConnectionSelectDialog dialog) {
        return dialog.backButton;
    }

    static ToolItem getHelpButton(ConnectionSelectDialog dialog) {
        return dialog.helpButton;
    }

    static ToolItem getSaveButton(ConnectionSelectDialog dialog) {
        return dialog.saveButton;
    }

    static ToolItem getConnectButton(ConnectionSelectDialog dialog) {
        return dialog.connectButton;
    }

    static ToolItem getSelectButton(ConnectionSelectDialog dialog) {
        return dialog.selectButton;
    }

    /**
     * Rebuilds the list after a bookmark was saved.
     */
    public void reload() {
        refreshList();
    }

    /**
     * Respond to screen format change.
     */
    public void onResize(int w, int h) {

        super.onResize(w, h);
        // The button set is rebuilt after every size change.
        updateButtons();
    }

    /**
     * The button set follows the selected row.
     */
    public void onCommand(int oldIndex, int index) {
        updateButtons();
    }

}
