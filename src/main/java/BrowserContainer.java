import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a file system browser,
 * which is a kind of session.
 */
public class BrowserContainer extends Panel implements Session,
    CommandListener, ContainerListener {

    private final static Logger log = Logger.getLogger(BrowserContainer.class);
    private final ContainerRegistry registry;

    // the application object 
    private MainApp config;

    // the file system
    private AbstractFileSystem fileSystem;

    // the connection cache, if any
    private CacheManager cacheManager;

    // the title of this session
    private final String title;

    // main window
    private final MainScreen mainScreen;
    
    // the currently selected file folder
    private FileEntry selectedFolder = null;

    // the top panel holds the status and path boxes and the listing window
    private Panel topPanel;

    // the center panel holds the status and path boxes
    private Panel centerPanel;

    // the path box
    private final LabelComponent path;

    // the path box font
    private final Font pathFont;
    
    // the status box
    private final LabelComponent status;

    // the transparent listing window
    private final KeyPanel listing;
    
    // the file icon
    private Bitmap fileIcon;

    // the marked file icon
    private Bitmap markedFileIcon;

    // the folder icon
    private Bitmap folderIcon;

    // the marked folder icon
    private Bitmap markedFolderIcon;

    // the secondary file icon
    private Bitmap fileFocusIcon;
    
    // the secondary marked file icon
    private Bitmap markedFileFocusIcon;

    // the secondary folder icon
    private Bitmap folderFocusIcon;
    
    // the secondary marked folder icon
    private Bitmap markedFolderFocusIcon;

    // the filter used when listing folders
    private FileFilter filter = null;

    // the cached items in the current folder (including parent)
    private FileEntry[] items = new FileEntry[ 0 ];

    // the file list
    private FileListView fileList;

    // tool items for toolbar actions
    final ToolItem backAction;
    final ToolItem helpAction;
    final ToolItem copyAction;
    final ToolItem moveAction;
    final ToolItem deleteAction;
    final ToolItem selectAction;
    final ToolItem markAction;
    final ToolItem newDirectoryAction;
    final ToolItem newConnectionAction;
    final ToolItem importFileAction;
    final ToolItem exportHereAction;
    final ToolItem filterAction;
    final ToolItem filterOffAction;
    final ToolItem propertiesAction;
    final ToolItem pasteAction;
    final ToolItem upAction;
    final ToolItem disconnectAction;
    final ToolItem enterDirectoryAction;
    final ToolItem renameAction;
    final ToolItem openFileAction;
    final ToolItem setBaseDirAction;
    final ToolItem bookmarkFolderAction;
    final ToolItem goToDirectoryAction;
    final ToolItem optionsAction;
    final ToolItem selectAllAction;
    final ToolItem deselectAllAction;
    
    // true unless setting "_80" is enabled
    final boolean passwdFileInEffect;
    
    // maintain a mapping of selected indexes (folder name ==> index)
    // this is used to restore the highlight index when the list is rebuilt
    private Hashtable selectionIndexes = new Hashtable();
    
    // icon set index for the next container (0, 1 or 2)
    private static int iconSetIndex = 0;

    static int idCounter = 0;
    final int containerId = idCounter++;
    private boolean ready = false;
    
    /**
     * It's true if our base directory (if available) was successfully loaded.
     */
    private boolean fileContentLoaded = false;
    
    /**
     * Constructor.
     *
     * @param main the main screen
     * @param config the application object
     * @param fs the file system used to list items in the specified folder
     * @param title the title of this session
     */
    public BrowserContainer(MainScreen main, MainApp config,
            AbstractFileSystem fs, String title) {
        super();

        // When setting "_80" is off, this container shows the select command in multiple selection
        // mode (see buildToolbar).
        passwdFileInEffect = !SettingsStore.getBoolean("_80");
        
        // create tool items
        backAction = new ToolItem(
            Messages.getInstance().getString(32), config.getRotate270Image());
        backAction.setFlat(true);
        helpAction = new ToolItem(Messages.getInstance().getString(24));
        copyAction = new ToolItem(Messages.getInstance().getString(44));
        moveAction = new ToolItem(Messages.getInstance().getString(46));
        deleteAction = new ToolItem(Messages.getInstance().getString(40));
        selectAction = new ToolItem(Messages.getInstance().getString(26));
        markAction = new ToolItem(Messages.getInstance().getString(26));
        newDirectoryAction = new ToolItem(Messages.getInstance().getString(48));
        newConnectionAction = new ToolItem(Messages.getInstance().getString(49));
        filterAction = new ToolItem(Messages.getInstance().getString(50));
        filterOffAction = new ToolItem(Messages.getInstance().getString(51));
        propertiesAction = new ToolItem(Messages.getInstance().getString(38));
        pasteAction = new ToolItem(Messages.getInstance().getString(47));
        upAction = new ToolItem(
            Messages.getInstance().getString(52), config.getDirUpImage());
        disconnectAction = new ToolItem(Messages.getInstance().getString(54));
        enterDirectoryAction = new ToolItem(Messages.getInstance().getString(53));
        optionsAction = new ToolItem(Messages.getInstance().getString(56));
        selectAllAction = new ToolItem(Messages.getInstance().getString(57));
        deselectAllAction = new ToolItem(Messages.getInstance().getString(58));
        renameAction = new ToolItem(Messages.getInstance().getString(59));
        openFileAction = new ToolItem(Messages.getInstance().getString(60));
        importFileAction = new ToolItem(Messages.getInstance().getString(62));
        exportHereAction = new ToolItem(Messages.getInstance().getString(63));
        setBaseDirAction = new ToolItem(Messages.getInstance().getString(64));
        bookmarkFolderAction = new ToolItem(Messages.getInstance().getString(65));
        goToDirectoryAction = new ToolItem(Messages.getInstance().getString(66));
        
        // Until setSelection runs, the listing holds only the parent entry.
        items = new FileEntry[] {
            FileEntry.createParentEntry(fs),
        };

        this.registry = main.getContainer();
        this.title = title;
        this.config = config;
        this.fileSystem = fs;
        this.mainScreen = main;

        setScrollable(false);

        topPanel = new Panel();
        topPanel.setLayout(new Gap());
        topPanel.getStyle().setBgColor( 0x00e2e1e2 );
        topPanel.getStyle().setBgTransparency( 0x000000ff );

        centerPanel = new Panel();
        centerPanel.setLayout(new StackLayout( 2 ));
        centerPanel.getStyle().setBgTransparency( 0x00000000 );
        
        // status box
        status = new LabelComponent();
        status.getStyle().setMargin( 2, 0 );
        status.getStyle().setPadding( 2, 0 );
        status.getStyle().setBgColor( 0x00e2e1e2 );
        centerPanel.add(status);

        // path
        pathFont = Font.getFont(0, 0, 8);

        path = new PathField(this);
        path.getStyle().setBgColor( 0x00e2e1e2 );
        path.getStyle().setFont(pathFont);
        path.setPreferredHeight( pathFont.getHeight());
        path.getStyle().setMargin( 0, 0 );
        path.getStyle().setMargin( 2, 0 );
        path.getStyle().setPadding( 0, 0 );
        path.getStyle().setPadding( 2, 0 );
        path.getStyle().setMargin( 1, 5 );
        path.getStyle().setPadding( 1, 5 );
        path.setFocusable( false );
        centerPanel.add(path);

        topPanel.addComponent(
            "Center", centerPanel );

        // listing
        listing = new ThrottledKeyView( this, config.getLeftRightImage() );
        listing.setHandler(new ListingHandler(this));
        listing.setActive( true );
        listing.getStyle().setBgColor( 0x00e2e1e2 );
        listing.getStyle().setButtonSet( (ButtonSet)null );
        listing.getSelectedStyle().setButtonSet(config.getFocusAltButtonSet());
        listing.getUnselectedStyle().setButtonSet( config.getNormalButtonSet() );
        
        // set up this new session
        setStatus(title);
        setLayout(new Gap());
        addComponent("North", topPanel);
        rebuildList();
        status.setAlignment( 4 );
        topPanel.addComponent(
            SettingsStore.getBoolean("_58") ?
                "West" :
                "East",
            listing );

        // determine an appropriate icon style:
        // make sure that each new session container
        // uses a different icon set (they iterate)
        Session[] sessions = TabRegistry.getTabs();
        // iconSetIndex is static and shared by all containers. Counting the browser sessions
        // already registered lets the rotation restart at set 0 once no browser session remains.
        int count = 0;
        for ( int i = 0 ; i < sessions.length; i++) {
            // determine how many browser containers we have
            if ( sessions[ i ] instanceof BrowserContainer ) {
                count++;
            }
        }

        // if there is no browser container yet, start with the first icon set
        if ( count == 0 ) {
            iconSetIndex = 0;
        }

        // select an icon set: 0, 1 or 2
        selectIconSet(iconSetIndex);

        // advance to the next icon set
        iconSetIndex += 1;
        
        // wrap around so it iterates between 0, 1 and 2
        if ( iconSetIndex >= 3 ) {
            iconSetIndex = 0;
        }
    }
    
    /**
     * Rebuild the list of files.
     */
    private void rebuildList() {
        // check if we have a pre-existing file list
        Vector existingListeners = null;
        boolean hadFocus = false;
        // Listeners are taken from the old list before it is removed and are added to the
        // replacement, so listeners survive every rebuild.
        if ( fileList != null ) {
            // save list of listeners
            existingListeners = fileList.getListeners();
            hadFocus = fileList.hasFocus();

            // remove the existing file list from the session container
            removeComponent(fileList);
        }

        // create a file list
        fileList = new FileListViewImpl( config.getFileImage() );
        // a fresh model drops the list's placeholder row
        fileList.setModel(new ListModel());
        fileList.getSelectedStyle().setMargins( 10, 10, 10, 10 );        
        fileList.getStyle().setMargins( 10, 10, 10, 10 );
        
        // install this container as selection listener
        fileList.getModel().addSelectionListener(this);
        
        // Marking follows the same "_80" setting that controls passwdFileInEffect.
        fileList.setMarkingEnabled(!SettingsStore.getBoolean("_80"));
        
        fileList.setSelectionMode(1);

        // add the new file list to the container
        addComponent("Center", fileList);
        
        // copy the list of listeners to the new file list being built now
        if ( existingListeners != null ) {
            for ( int i = 0; i < existingListeners.size(); i++ ) {
                fileList.addListener(
                    (ListListener)existingListeners.elementAt( i ) );
            }
            if (log.isDebugEnabled()) {
                log.debug("listener count: " + existingListeners.size());
            }
            // the new list takes the old one's place in the focus chain (see onSelected)
            listing.setNextFocusUp(fileList);
            listing.setNextFocusDown(fileList);
            listing.setNextFocusLeft(fileList);
            listing.setNextFocusRight(fileList);
            fileList.setNextFocusUp(listing);
            fileList.setNextFocusDown(listing);
            fileList.setNextFocusLeft(listing);
            fileList.setNextFocusRight(listing);
            if (hadFocus) {
                fileList.requestFocus();
            }
        }
    }
    
    /**
     * Returns the file list window.
     *
     * @return the file list window
     */
    public FileListView getFileList() {
        return fileList;
    }

    /**
     * Sets a new file filter. Use null to clear the existing filter.
     *
     * @param filter the new filter (may be null)
     */
    public void applyFilter( FileFilter filter ) {
        // store the filter, then update the listing
        this.filter = filter;
        refreshContents();

        mainScreen.activateCurrent();
        fileList.requestFocus();
    }

    /**
     * Refresh the view with file items.
     */
    final void refreshContents() {
        // Off the UI thread, the work is handed to callSerially and this call returns at once.
        // Everything below runs only on the UI thread.
        if (!Device.getInstance().isUiThread()) {
            Device.getInstance().callSerially(
                new DeferredShow( this ) );
            return;
        }

        // the array containing the visible items
        FileEntry[] folders = null;
        
        // true if there is a filter in effect
        boolean fs = ( filter != null );

        int filterCount = 0;
        int length = items.length;

        if ( !fs ) {
            folders = items;

            // show all items unmarked
            for ( int i = 0; i < length; i++ ) {
                applyItemState(
                    items[ i ], fileIcon, fileFocusIcon,
                        folderIcon, folderFocusIcon, false );
            }
        } else {
            // keep an array of marked and of plain visible items
            boolean[] filterSkylines = new boolean[ length ];
            boolean[] filterFolders = new boolean[ length ];
            
            // count the number of visible items
            for ( int i = 0; i < length; i++ ) {

                // 0: shown plain, 1: hidden, 2: shown marked
                switch ( filter.classify( items[ i ] ) ) {
                    // Code 0 keeps the item with plain icons and code 2 keeps it with marked
                    // icons. Code 1, and any other value the filter returns, leaves both flags
                    // false, so the item is neither counted nor shown.
                    case 0:
                        filterSkylines[ i ] = false;
                        filterFolders[ i ] = true;
                        filterCount += 1;
                        break;
                    case 1:
                        filterSkylines[ i ] = false;
                        filterFolders[ i ] = false;
                        break;
                    case 2:
                        filterSkylines[ i ] = true;
                        filterFolders[ i ] = false;
                        filterCount += 1;
                        break;
                    default:
                        break;
                }
            }

            // copy out the remaining items
            folders = new FileEntry[ filterCount ];
            
            // The counter is reused here as the write position. This pass must test the same flags
            // as the counting pass, so that exactly filterCount slots get filled and no slot is
            // left null.
            filterCount = 0;
            for ( int i = 0; i < length; i++ ) {
                if ( filterSkylines[ i ] ) {
                    folders[ filterCount ] = items[ i ];
                    applyItemState(
                        items[ i ], markedFileIcon, markedFileFocusIcon,
                                markedFolderIcon, markedFolderFocusIcon, true );

                    filterCount += 1;
                } else if ( filterFolders[ i ] ) {
                    folders[ filterCount ] = items[ i ];
                    applyItemState(
                        items[ i ], fileIcon, fileFocusIcon,
                                folderIcon, folderFocusIcon, false );

                    filterCount += 1;
                }
            }
        }

        // rebuild list and add items
        rebuildList();
        for ( int i = 0; i < folders.length; i++ ) {
            fileList.addItem(folders[i]);
        }
        fileList.commit();

        // indexOf falls back to 0 when this folder has no remembered index, which selects the
        // parent entry. The bounds check matters because a remembered index can point past the end
        // once a filter hides items or the folder shrinks.
        int restoredIndex = indexOf( selectedFolder );
        // getSize() is the size of the list
        if ( restoredIndex >= 0 && restoredIndex < fileList.getSize() ) {
            fileList.setSelectedIndex( restoredIndex );
        }
        
        // update status box
        if ( fs ) {
            setStatus(title + "["
                + folders.length + "/" + items.length + "]");
        } else {
            setStatus(title);
        }
    
        revalidate();
    }
    
    /**
     * Returns the remembered list index for the given folder.
     *
     * @param file the folder entry
     * @return the index (0 if none found).
     */
    private int indexOf( FileEntry file ) {
        
        // find the index which was memorized previously for this folder.
        Object obj = selectionIndexes.get( file.toString() );
            
        // When no index is remembered, 0 is returned, which selects the parent row.
        if ( obj == null ) {
            return 0;
        } else {
            return ( (Integer)obj ).intValue();
        }
    }
    
    /**
     * Remember the index of the current selected file
     * @param index the selected file in current directory
     */
    public void rememberIndex( int index ) {
        // selectedFolder must be non-null here. Indexes are keyed by the folder's string form, so
        // two entries with the same string share one index.
        selectionIndexes.put(
            selectedFolder.toString(), 
            new Integer( index ));
    }
    
    /**
     * Apply file visual representation state to file item.
     * 
     * @param file file item
     * @param fileIcon icon used for files
     * @param fileFocusIcon display icon used for files
     * @param folderIcon icon used for directories
     * @param folderFocusIcon display icon used for directories
     * @param marked marked state
     */
    private final void applyItemState( FileEntry file,
            Object fileIcon, Object fileFocusIcon,
            Object folderIcon, Object folderFocusIcon, boolean marked ) {
        file.setMarked(marked);
        // The checks run in order: directory, then file, then link. A link whose target is a
        // directory gets folder icons. A link with no target, and anything else, gets file icons.
        if ( file.isDirectory() ) {
            file.setData( folderIcon );
            file.setDisplayData( folderFocusIcon );
        } else if ( file.isFile() ) {
            file.setData( fileIcon );
            file.setDisplayData( fileFocusIcon );
        } else if ( file.isLink() ) {
            if ( file.getLinkTarget() != null ) {
                file.setData(file.getLinkTarget().isDirectory()
                    ? folderIcon : fileIcon);
                file.setDisplayData(file.getLinkTarget().isDirectory()
                    ? folderFocusIcon : fileFocusIcon );
            } else {
                file.setData( fileIcon );
                file.setDisplayData( fileFocusIcon );
            }

        } else {
            file.setData( fileIcon );
            file.setDisplayData( fileFocusIcon );
        }
    }
    
    /**
     * Sets a new status string.
     *
     * @param status new status
     */
    public void setStatus(String status) {
        this.status.setText(
            status != null ? status : "");
    }

    /**
     * Show this session container.
     */
    public void show() {
        // Off the UI thread, showing is deferred through callSerially and this call returns at
        // once.
        if (!Device.getInstance().isUiThread()) {
            Device.getInstance().callSerially(
                new DeferredRefresh( this ) );
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("show container id: " + containerId);
        }

        // activate this container
        registry.activate(this);

        TabRegistry.setSelected(this);
        if (!mainScreen.isVisible()) {
            // bring the main screen to front (through the app, which shows it after a task)
            mainScreen.showWindow();
        } else {
            mainScreen.repaint();
        }
    }
    
    /**
     * Build an ObjectList of actions according to the current selected <code>FileEntry</code> object.
     * @return The actions ObjectList.
     */
    ObjectList buildActions() {
        if(getFileList() == null) {
            return new ObjectList();
        }

        FileEntry selected = (FileEntry) getFileList().getSelectedItem();
        if(selected == null) {
            return new ObjectList();
        }

        // determine whether we can enter the currently selected item
        boolean canEnter = selected.isDirectoryLike();
        if (log.isDebugEnabled()) {
            log.debug("selected file: " +
                selected.toString());
            log.debug("canEnter: " + canEnter);
        }

        ObjectList actions = new ObjectList(10);
        
        // special case: parent
        if (selected.isParent()) {
            actions.add(enterDirectoryAction);
            return actions;
        }
            
        // Setting "_80" decides where the enter entry goes. When the setting is off, it is added
        // first. When it is on, it is added after the other actions (see below).
        boolean flag = SettingsStore.getBoolean("_80");

        if (getFileList().isMultiSelect()) {
            // multiple selection mode
            if (getFileList().getSize() > 1 ) {
                actions.add(propertiesAction);
                actions.add(copyAction);
                actions.add(moveAction);
                actions.add(deleteAction);
            }
        } else {
            // single file/folder selected
            if (getFileList().getSize() > 1 ) {
                // add an option to enter the item
                if ( canEnter && !flag ) {
                    actions.add(enterDirectoryAction);
                }

                if (canEnter) {
                    // add bookmark folder
                    if (!AppInstance.getInstance().isRestricted()) {
                        actions.add(bookmarkFolderAction);
                    }

                    // add set basedir
                    if (!selected.getFactory().getServer().isTemporary() &&
                        selected.getFactory().getServer().getProperty(Bookmark.KEY_NAME) != null &&
                        selected.getFactory().getServer().getProperty(Bookmark.KEY_NAME).length() > 0 &&
                        !selected.getFactory().getServer().isReadOnly() &&
                        !AppInstance.getInstance().isRestricted()) {
                        actions.add(setBaseDirAction);
                    }
                } else {
                    // add open file option
                    if (!AppInstance.getInstance().isRestricted() &&
                        (getConfig().getServerAccount() != null || getConfig().hasServerAccount())) {
                        // Open file needs a local factory, or a remote factory together
                        // with an existing bookmark under message 122.
                        if ((selected.getFactory().isRemote() ||
                                selected.getFactory().isLocal()) &&
                            (selected.getFactory().isLocal() || Bookmark.find(Messages.getInstance().getString(122)) != null)) {
                            actions.add(openFileAction);
                        }
                    }

                    // add import file
                    if (AppInstance.getInstance().isRestricted() &&
                        AppInstance.getInstance().getMode() != 4) {
                        actions.add(importFileAction);
                    }
                }

                actions.add(propertiesAction);
                if (!AppInstance.getInstance().isRestricted()) {
                    actions.add(markAction);

                    actions.add(copyAction);
                    actions.add(moveAction);
                    actions.add(deleteAction);

                    actions.add(renameAction);
                }

                // add an "enter" option
                if (canEnter && flag) {
                    actions.add(enterDirectoryAction);
                }
            }

            // add export here
            if (AppInstance.getInstance().isRestricted() &&
                AppInstance.getInstance().getMode() == 4) {
                actions.add(exportHereAction);
            }
        }

        return actions;
    }
    
    /** Creates a selection dialog for the currently selected file.
     *
     * @return the selection dialog
     */
    private SelectionDialog showSelectionDialog() {
        String title2 = "";
        FileEntry selected;
        
        // the selected file
        selected = (FileEntry)getFileList().getFocusItem();
        if ( getFileList().isMultiSelect() ) {
            ListItem[] items = getFileList().getSelectedItems();
            title2 = items.length + " selections";
        } else {
            title2 = selected.getShortName();
        }

        ObjectList actions = buildActions();
        ToolItem[] actionsArray = new ToolItem[actions.getSize()];
        actions.toArray(actionsArray);

        SelectionDialog dlg = new SelectionDialog(
            getConfig(),
            title2,
            actionsArray,
            (Bitmap)selected.getData() );

        dlg.setCommandListener( new OperationListener(this) );
        return dlg;
    }
    
    /**
     * Destroys this session container and all that go with it.
     */
    public void dispose() {
        // cancel all remaining file system ops
        fileSystem.cancelAll();

        // shut down the factory if available
        shutdownFactory();

        closeConnection();
    }
    
    /**
     * Returns the file system factory used to list items
     *
     * @return the file system factory
     */
    public AbstractFileSystem getFactory() {
        return fileSystem;
    }
    
    /**
     * Stops this session container,
     * stopping currently ongoing operations on this item.
     */
    public void stop() {
        fileSystem.stop();
        
        // shut down the factory if available
        shutdownFactory();
    }
    
    /**
     * Returns the title of this session container.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getContainerName() {
        return title;
    }

    public void end() {
        show();
    }

    public void endSession() {
        show();
    }

    public void reload() {
        show();
    }
    
    /**
     * Invoked when a new session has been added.
     *
     * @param session the added session
     */
    public void onTabAdded(Session session) {
        mainScreen.activateCurrent();
    }
    
    /**
     * Invoked when a session has been removed.
     *
     * @param session the removed session
     */
    public void onTabRemoved(Session session) {
        mainScreen.activateCurrent();
    }
 
    // session states

    public boolean isReady() {
        return ready;
    }

    public boolean hasFilter() {
        return filter != null;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The folder to list again once the running task has ended: the current folder while a
     * change left this tab ready for a reload, otherwise null.
     */
    public FileEntry getNavigator() {
        return ready ? selectedFolder : null;
    }
    
    /**
     * Returns the selected folder.
     *
     * @return the selected folder
     */
    public FileEntry getCurrentFile() {
        return selectedFolder;
    }

    /**
     * Set the selected folder
     * and the list of items contained in this folder.
     *
     * @param selection the selected folder
     * @param items the list of folder items (files and folders/symlinks)
     */
    public void setSelection(FileEntry selection, FileEntry[] items) {
        selectedFolder = selection;
        
        // store the pure items
        this.items = new FileEntry[
            items.length];
        System.arraycopy(items,
            0, this.items, 0, items.length);

        // now sort the items properly
        if (this.items.length > 0) {
            // Sorting uses the first item's factory and is skipped for an empty folder. An empty
            // folder therefore ends up holding only the parent entry.
            this.items[0].getFactory().sortFiles(this.items);
        }
            
        // create a new extended items array
        FileEntry[] folders = new FileEntry[
            this.items.length + 1];
            
        // add a parent directory pointer
        folders[0] = FileEntry.createParentEntry(fileSystem);
        
        // copy the original items
        System.arraycopy(this.items,
                0, folders, 1, this.items.length);
        this.items = folders;

        refreshContents();

        // update path box to reflect our current item
        fileContentLoaded = true;
        updatePathLabel();

        mainScreen.activateCurrent();
    }

    /**
     * Modify the path box label.
     */
    private void updatePathLabel() {
        String pathName = "";
        if (selectedFolder != null) {
            // The available width is the path box width minus the padding on sides 1 and 3. Before
            // layout this width can be 0 or less, and then only short paths come back whole.
            pathName = abbreviatePath(
                selectedFolder.toString(),
                path.getWidth() - 
                    path.getCurrentStyle().getPadding( 1 ) -
                    path.getCurrentStyle().getPadding( 3 ), pathFont );

            // The full path is used whenever abbreviatePath returns null.
            if ( pathName == null ) {
                // set the full path
                pathName = selectedFolder.toString();
            }
        }

        // set path text
        path.setText( pathName );
    }

    /**
     * Close the file system factory.
     */
    private void shutdownFactory() {
        // shut down the connection factory of the file system, if any
        try {
            ConnectionFactory connectionFactory =
                getFactory().getFactory();
            // The factory is shut down only if one exists. A ConnectionException is logged and not
            // rethrown, so dispose and stop still continue.
            if ( connectionFactory != null ) {
                connectionFactory.shutdown();
            }
            
            if (log.isDebugEnabled()) {
                log.debug("shutdown: " +
                    connectionFactory);
            }
        } catch (ConnectionException ex) {
            if (log.isErrorEnabled()) {
                log.errorCause(
                    "problem shutting down factory.", ex);
            }
        }
    }
    
    /** Disposes the current connection if any.
     */
    private void closeConnection() {
        // Calling this again is harmless, because the manager is set to null after dispose.
        if ( cacheManager == null ) {
            return;
        }
            
        cacheManager.dispose();
        cacheManager = null;
    }

    /**
     * Returns the connection cache for this session container.
     *
     * @return the connection cache
     */
    public CacheManager getConnection() {
        return cacheManager;
    }
 
    /**
     * Connects the session container to the remote server.
     *
     * @param cancellable the operation cancel
     * @throws ConnectionException if connecting failed
     */
    public void connect(UserPrompt cancellable)
            throws ConnectionException {
        // create a new connection manager
        cacheManager = new CacheManager();
        cacheManager.connect(config, cancellable);
    }

    /**
     * Selects one of the icon sets.
     *
     * @param iconStyle 0, 1 or 2; other values leave the icons unchanged
     */
    public void selectIconSet( int iconStyle ) {
        // Only the plain and marked icons change here. Values other than 0, 1 or 2 leave all icons
        // as they were.
        switch ( iconStyle ) {
            case 0:
                fileIcon = config.getFileImage();
                markedFileIcon = config.getFileSelectImage();
                folderIcon = config.getFolderImage();
                markedFolderIcon = config.getFolderSelectImage();
                break;
            case 1:
                fileIcon = config.getFileOverImage();
                markedFileIcon = config.getFileSelectOverImage();
                folderIcon = config.getFolderOverImage();
                markedFolderIcon = config.getFolderSelectOverImage();
                break;
            case 2:
                fileIcon = config.getFileFocusImage();
                markedFileIcon = config.getFileSelectFocusImage();
                folderIcon = config.getFolderFocusImage();
                markedFolderIcon = config.getFolderSelectFocusImage();
                break;
            default:
                break;
        }
    }

    /**
     * Get the current folder icon.
     * 
     * @return the folder icon
     */
    public Bitmap getFileIcon() {
        return folderIcon;
    }

    /**
     * Get the current secondary folder icon.
     * 
     * @return the secondary folder icon
     */
    public Bitmap getRootIcon() {
        return folderFocusIcon;
    }

    /**
     * Create an abbreviated path name that will fit inside the specified
     * width.
     *
     * @param path the path to abbreviate
     * @param width the maximum width in pixels
     * @param font the font to use
     * @return the abbreviated path
     * 
     */
    private String abbreviatePath(final String path,
            final int width, final Font font) {
        try {
        // short path has no abbreviation
        if ( path.length() <= 5 ) {
            return path;
        }
        
        // no abbreviation is necessary
        if ( font.stringWidth( path ) <= width ) {
            return path;
        }

        // prepare ellipsis computation
        final String ellipsis = "...";
        int end = path.length() - 1;
        int length = 1;
        int w = font.stringWidth( ellipsis );

        // step back while the ellipsis and the tail still fit
        while ( end >= 0 ) {
            // The tail grows one character at a time while the ellipsis plus the tail stays
            // strictly narrower than width. For example, with 6-pixel characters, an 18-pixel
            // ellipsis and a width of 60, six characters fit (18 + 36 = 54). The seventh gives
            // exactly 60, which does not fit, so the result is "..." followed by the last six
            // characters.
            if ( ( w + font.substringWidth( path, end, length ) ) < width ) {
                end -= 1;
                length += 1;
            } else {
                break;
            }
        }
        
          // end always stops one position before the kept tail, which is why the substring starts
          // at end + 1.
          return ellipsis + path.substring(end + 1);
        } catch (Throwable th) {
            th.printStackTrace();
            return path;
        }
    }

    // selection listener
    
    public void onCommand( int indexBefore, int index ) {
        // The index is remembered only when the selection actually moves, so repeated events at
        // the same index cause no extra work.
        if ( index != indexBefore ) {
            mainScreen.activateCurrent();
        
            rememberIndex( index );
        }
    }

    public StatusEvent getComponent() {
        return this;
    }

    public StatusEvent getListing() {
        return listing;
    }

    public void activate(MainScreen mainWindow) {
        if ( getFileList() == null ) {
            return;
        }

        mainWindow.removeAllCommands();

        // clear our menu items
        mainWindow.setDefaultCommand((Widget)null);
        mainWindow.setBackCommand((Widget)null);
        mainWindow.setClearCommand((Widget)null);

        getFileList().setFireCommand(optionsAction);
        
        if (getFileList().isMultiSelect()) {
            getFileList().setSelectCommand( selectAction );
            
            // add back          
            mainWindow.addCommand(backAction);
            mainWindow.setDefaultCommand(backAction);
            
            // add help
            mainWindow.addCommand(helpAction);

            // Actions that depend on the selection are added only when the list holds more than
            // the parent entry.
            if (getFileList().getSize() > 1) {
                ObjectList actions = buildActions();
                // The actions are added back to front, in the reverse of buildActions' order.
                for(int i = actions.getSize() - 1; i >= 0; i--) {
                    mainWindow.addCommand((ToolItem)actions.get(i));
                }
            }
            
            // select all / deselect all
            mainWindow.addCommand(selectAllAction);
            mainWindow.addCommand( deselectAllAction );

            // In multiple selection mode, select is added only when setting "_80" is off.
            if ( passwdFileInEffect ) {
                mainWindow.addCommand(selectAction);
            }
        } else {
            // add go up one level item          
            mainWindow.addCommand(upAction);
            mainWindow.setDefaultCommand(upAction);

            // fire on the list enters (set after the default command, which takes the bar's
            // select item too)
            mainWindow.getMenuBar().setSelectCommand( enterDirectoryAction );
            getFileList().setSelectCommand( enterDirectoryAction );
            
            // add help
            mainWindow.addCommand(helpAction);
            
            // add disconnect/close
            mainWindow.addCommand(disconnectAction);
            
            if (!AppInstance.getInstance().isRestricted()) {
                // add new connection
                mainWindow.addCommand(newConnectionAction);
            }
            
            // add filter or filter off depending on the filter state
            if (hasFilter()) {
                mainWindow.addCommand(filterOffAction);
            } else {
                mainWindow.addCommand(filterAction);
            }

            if (!AppInstance.getInstance().isRestricted()) {
                // add new directory
                mainWindow.addCommand(newDirectoryAction);
            }

            // add go to directory
            mainWindow.addCommand(goToDirectoryAction);

            if (getFileList().getSize() > 1) {
                ObjectList actions = buildActions();

                for(int i = actions.getSize() - 1; i >= 0; i--) {
                    mainWindow.addCommand((ToolItem)actions.get(i));
                }
            }

            // add export here                            
            if(AppInstance.getInstance().isRestricted() &&
                AppInstance.getInstance().getMode() == 4) {
                mainWindow.addCommand(exportHereAction);
            }

            // add send files
            if(TabRegistry.getSelectedItems() != null &&
                TabRegistry.getSelectedItems().length > 0 &&
                !getFileList().isMultiSelect()) {
                mainWindow.addCommand(pasteAction);
            }
        }
    }
    
    /**
     * Invoked when this session container has received focus.
     */
    public void onSelected() {
        if (log.isDebugEnabled()) {
            log.debug(
                "new container focus at id: " +
                containerId);
        }
        
        // link the listing view and the file view for focus navigation
        listing.setNextFocusUp(getFileList());
        listing.setNextFocusDown(getFileList());
        listing.setNextFocusLeft(getFileList());
        listing.setNextFocusRight(getFileList());
        getFileList().setNextFocusUp(listing);
        getFileList().setNextFocusDown(listing);
        getFileList().setNextFocusLeft(listing);
        getFileList().setNextFocusRight(listing);
        
        getListing().requestFocus();

        InputMethod inputMethod = mainScreen.getInputMethod();
        if (inputMethod instanceof KeyCodes) {
            ((KeyCodes)inputMethod).setClearPending( true );
        }

        CacheManager connection = getConnection();
        if (connection != null) {
            connection.activate();
        }
        
        // activate the main window
        mainScreen.activateCurrent();

        // A ready container reloads its current folder whenever it gets focus. A container that is
        // not ready only repaints.
        if ( isReady() ) {
            // reload the current folder
            if (getCurrentFile() != null) {
                AppInstance.getInstance().submit(
                new NavigateTask(
                    mainScreen.getApp(), this,
                    getCurrentFile()));
            }
        } else {
            mainScreen.repaint();
        }
    }

    /**
     * Returns the application object.
     *
     * @return the config object
     */
    public MainApp getConfig() {
        return config;
    }

    public boolean allowsDrag(boolean canLeftView) {
        return true;
    }
    
    public boolean isFullScreen() {
        return false;
    }
    
    public void handleCommand(Event event) {
        if (getFileList() == null) {
            return;
        }

        // handle actions
        Widget action = event.getCommand();
        if (action instanceof ToolItem &&
            log.isDebugEnabled()) {
            log.debug("fire command: " +
                ((ToolItem)action).getLabel());
        }

        // retrieve the selected item
        FileEntry fileItem = (FileEntry) getFileList().getSelectedItem();
        if (action != null) {
            // The open menu is closed for any command except the parent action fired on a plain
            // file. A key code of -1 leaves the menu open.
            if (fileItem != null &&          
                (!fileItem.isFile() || 
                action != enterDirectoryAction) &&
                Device.getInstance().isMenuShowing() &&
                event.getKeyCode() != -1) {
                // close the open menu
                Device.getInstance().closeMenu();
            }

            if (action == selectAllAction ||
                action == deselectAllAction) {
                // toggle selected state of all items except parent
                int size = getFileList().getSize();
                // Starting at 1 skips the parent entry, which always sits at index 0.
                for (int i = 1; i < size; i++) {
                    ((ListItem)getFileList().getModel().getItemAt(i)).setSelected(action == selectAllAction);
                }

                repaint();
                return;
            }
            
            if ( action == optionsAction ) {
                if ( fileItem != null && !fileItem.isParent() ) {
                    // show the actions for the selected file
                    SelectionDialog dialog = showSelectionDialog();
                    dialog.show();
                }
                
                return;
            } else if ( action == disconnectAction ) {
                AppInstance.getInstance().submit(
                    new AddTask(
                        getConfig(),
                        this ) );              
            } else if ( action == newConnectionAction ) {
                // bring up the bookmark selection menu
                MainMenu dlg = new MainMenu(getConfig());
                dlg.show();
            } else if ( action == backAction ) {
                // This command only leaves multiple selection mode. Outside that mode it does
                // nothing.
                if ( !getFileList().isMultiSelect() ) {
                    return;
                }

                // leave multiple selection mode
                getFileList().setMultiSelect(false);

                // rebuild toolbar
                activate(mainScreen);
                repaint();
            } else if ( action == goToDirectoryAction ) {
                AppInstance.getInstance().submit(
                    new SettingsTask(
                        getConfig(),
                        this ) );
            } else if ( action == helpAction ) {
                switch ( AppInstance.getInstance().getMode() ) {
                    case 0:
                        AppInstance.getInstance().submit(
                            new HelpTask(
                                getConfig(),
                                mainScreen,
                                "navigation.dox" ) );
                        break;
                    case 1:
                        AppInstance.getInstance().submit(
                            new HelpTask(
                                getConfig(),
                                mainScreen,
                                "importlicensefile.dox" ) );
                        break;
                    case 2:
                        AppInstance.getInstance().submit(
                            new HelpTask(
                                getConfig(),
                                mainScreen,
                                "importsshkeyfile.dox" ) );
                        break;
                }       
            } else if ( action == copyAction ||
                    action == moveAction ) {
                boolean isMove = action == moveAction;
                // prepare send operation
                ListItem[] items = getFileList().getSelectedItems();
                FileEntry[] entries = new FileEntry[ items.length ];
                
                // Every selected item must be a FileEntry. Otherwise arraycopy throws
                // ArrayStoreException.
                System.arraycopy(
                    items, 0, entries, 0, entries.length );
                // With nothing selected, no target menu is built.
                if ( entries.length == 0 ) {
                    // no files present to copy
                    return;
                }
                
                // select the target and operate
                ListBase menu = new ListBase(getConfig(), -1);
                menu.setTitle(Messages.getInstance().getString(89));
                FileListView menuList = menu.getList();

                // index of the mail item, -2 if there is none
                int sc = -2;
                Session[] sessions = TabRegistry.getTabs();
            
                menuList.addItem(
                    new HostKey(
                        Messages.getInstance().getString(12),
                        getConfig().getClipboardImage()));

                for (int i = 0; i < sessions.length; i++) {
                    if (sessions[i] == this) {
                        // don't include the source session
                        continue;
                    }

                    AbstractFileSystem fs =
                        sessions[i].getFactory();
                    // Other sessions are skipped when they have no factory, when they are local
                    // and at the root "/", or when their server is hidden. The cast assumes that
                    // every session with a factory is a BrowserContainer.
                    if (fs != null &&
                        !(fs.isLocal() &&
                            ((BrowserContainer)sessions[i]).
                                getCurrentFile().
                                toString().
                                equals("/")) &&
                        !fs.getServer().
                            isHidden() ) {
                        // add the current folder of the other session
                        menuList.addItem(new HostKey(
                            sessions[i].getTitle(),
                            getConfig().getFolderImage(),
                            "../" +
                                 ( (BrowserContainer)sessions[i] ).
                                    getCurrentFile().
                                    getShortName() ));
                    }
                }

                // add mail item
                if (getConfig().getMailAccount() != null &&
                    !isMove &&
                    entries.length == 1 &&
                    entries[0].getType() == 1 &&
                    entries[0].getFactory().isLocal()) {
                    sc = menuList.getSize();
                    menuList.addItem(
                        new HostKey(
                            Messages.getInstance().getString(13),
                            getConfig().
                                getEmailImage()));
                }

                // create menu items for bookmarks
                
                String[] names =
                    Bookmark.listNames(
                        new Byte[] {
                            Bookmark.TYPE_SSH_TERMINAL,
                    });
                
                ObjectList list = new ObjectList();
                                
                // sort the bookmark names
                ByteUtil.sort(names);
                
                for (int j = 0; j < names.length; j++) {
                    Bookmark candidate = Bookmark.find(names[j]);
                    if (!candidate.isHidden()) {
                        list.add(candidate);
                    }
                }
                
                Bookmark[] bookmarks = new Bookmark[list.getSize()];
                // toArray is called only when there is something to copy.
                if (list.getSize() > 0) {
                    // copy the remaining bookmarks
                    list.toArray(bookmarks);
                }

                for (int j = 0; j < bookmarks.length; j++) {
                    // associate each item with an image
                    bookmarks[j].setData(
                        getConfig().getBookmarksImage());

                    // add the bookmark to menu
                    menuList.addItem(bookmarks[j]);
                }
                
                menu.addCommand(backAction);
                menu.setDefaultCommand(backAction);

                // add help
                menu.addCommand(helpAction);

                menu.addCommand(selectAction);
                menu.setBackCommand(selectAction);
                                
                // add popup listener
                menu.setCommandListener(
                    new PopupListener(
                        this,
                        menuList, entries, isMove, sc, menu ));
                                
                // show the menu
                menu.show();
            } else if ( action == deleteAction ) {
                ListItem[] items =
                    getFileList().getSelectedItems();
                FileEntry[] folders =
                    new FileEntry[ items.length ];

                System.arraycopy(
                    items, 0, folders, 0, folders.length );

                if ( folders.length == 0 ) {
                    // no files present to delete
                    return;
                }

                AppInstance.getInstance().submit(
                    new DeleteTask(
                        getConfig(), this, folders ) );
            } else if ( action == selectAction ||
                    action == markAction ) {
                // In multiple selection mode, this toggles the hidden flag of a child item and
                // marks the list as changed so it repaints. Both actions share this path.
                if ( getFileList().isMultiSelect() ) {
                    // select / deselect item
                    if ( fileItem != null &&
                        fileItem.isChild() ) {
                        // toggle selected state of item
                        fileItem.setHidden( !fileItem.isHidden() );

                        getFileList().setChanged( true );
                    }
                    return;
                }

                // enable multiple selections
                getFileList().setMultiSelect(true);

                if ( fileItem != null &&
                    fileItem.isChild() ) {
                    // toggle selected state of item
                    fileItem.setHidden( !fileItem.isHidden() );

                    getFileList().setChanged( true );
                }

                // rebuild toolbar
                activate(mainScreen);
                repaint();
            } else if ( action == newDirectoryAction ) {
                AppInstance.getInstance().submit(
                    new PathSelectCommand(
                        getConfig(),
                        this ) );
            } else if ( action == newConnectionAction ) {
                MainMenu dlg = new MainMenu(getConfig());
                dlg.show();
            } else if ( action == filterAction ) {
                FileManagerDialog fmd =
                    new FileManagerDialog(
                        getConfig(),
                        mainScreen );
                fmd.show();
            } else if ( action == filterOffAction ) {
                // clear the filter
                applyFilter(null);
            } else if ( action == openFileAction ) {
                if ( ( fileItem != null &&
                    !fileItem.isDirectory() &&
                    !fileItem.isParent() ) && 
                    getConfig().getServerAccount() != null ) {
                    AppInstance.getInstance().submit(
                        new StreamingFileTask(
                            getConfig(),
                            fileItem, this ) );
                }
            } else if ( action == propertiesAction ) {
                if ( fileItem != null &&
                    !fileItem.isParent() ) {
                    ItemAttributesPage page =
                        new ItemAttributesPage(
                            getConfig(),
                            this,
                            fileItem );
                    AppInstance.getInstance().submit( page );
                }
            } else if ( action == pasteAction ) {
                if (TabRegistry.getSelectedItems() == null) {
                    return;
                }
                    
                // get the files to transfer
                FileEntry[] selections = TabRegistry.getSelectedItems();
                boolean cut = TabRegistry.isBusy();

                AppInstance.getInstance().submit(
                new FileTransferTask(
                    getConfig(),
                    selections, 
                    getCurrentFile(),
                    cut ) );
            } else if ( action == upAction ) {
                // go to the parent directory
                if ( getCurrentFile() != null ) {
                    AppInstance.getInstance().submit(
                        new NavigateTask(
                            getConfig(),
                            this, getCurrentFile(), ".." ) );
                }
            } else if ( action == enterDirectoryAction ) {
                // In multiple selection mode the parent action is ignored, so taps mark items
                // rather than navigate.
                if ( fileItem == null ||
                    getFileList().isMultiSelect() ) {
                    return;
                }
                
                if ( fileItem.isParent() ) {
                    // go up one level
                    if ( getCurrentFile() != null ) {
                        AppInstance.getInstance().submit(
                            new NavigateTask(
                                getConfig(), this, getCurrentFile(), ".." ) );
                    }
                    return;
                }
                    
                // enter the specified folder (including symlinks)
                if (fileItem.isDirectoryLike()) {
                    AppInstance.getInstance().submit(
                        new NavigateTask(
                            getConfig(),
                            this, fileItem ) );
                }
            } else if (action == renameAction) {
                if ( fileItem != null &&
                    !fileItem.isParent() ) {
                    AppInstance.getInstance().submit(
                        new ArchiveTask(
                            getConfig(),
                            this, fileItem ) );
                }
            } else if (action == importFileAction) {
                if ( fileItem != null &&
                    !fileItem.isParent() ) {
                    RenameTask task =
                        new RenameTask(
                            getConfig(), this, fileItem );
                    AppInstance.getInstance().submit( task );
                }
            } else if (action == exportHereAction) {
                // export to the current folder
                if ( fileItem != null ) {
                    // The task receives the current folder, not the selected item. The selected
                    // item only has to be non-null.
                    RenameTask task =
                        new RenameTask(
                            getConfig(), this, getCurrentFile() );
                    AppInstance.getInstance().submit( task );
                }
            } else if (action == bookmarkFolderAction) {
                if ((fileItem == null ||
                    fileItem.isParent()) || 
                    !fileItem.isDirectoryLike() ) {
                    return;
                }
                
                AppInstance.getInstance().submit(
                    new EditTask(
                        this,
                        getConfig(), fileItem ) );
            } else if ( action == setBaseDirAction ) {
                // The base directory is written only on a writable server, and only for an entry
                // that can be entered and is not the parent.
                if ((fileItem == null ||
                    fileItem.isParent()) || 
                    !fileItem.isDirectoryLike() ||
                    getFactory().getServer().isReadOnly()) {
                    // nothing to do, or the server entry can not be modified
                    return;
                }
                
                // store the selected folder as base directory
                String key = fileItem.toString();
                String name = 
                    Messages.getInstance().getString(231) + key;
                // The base directory is set on the server entry and saved right away through
                // Bookmark.save.
                getFactory().getServer().setProperty( Bookmark.KEY_BASE_DIR, key);
                Bookmark.save(getFactory().getServer());
                // open the message dialog
                mainScreen.showMessage(
                    "", name, mainScreen );
            }
        }
    }//endof onCommand
}//endof BrowserContainer
