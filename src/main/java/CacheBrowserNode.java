/*
 * Opens browser tabs for one bookmark's file system, starting either from a bookmark whose
 * connection is looked up later or from a connection already in hand. execute does the connect
 * work and posts numbered events that handleEvent turns into screen and tab changes. Both read the
 * fields manager, cache, cacheProvider, root and children. Event 0 builds the screen. Event 4 or 6
 * then adds the connection's tab, event 2 applies the bookmark's default filter, and event 1 may
 * add a second tab for a local listing. cleanup either shows the browser or stops it and posts
 * event 5. The static helpers store a timestamped copy of a bookmark, find a stored bookmark by
 * type name and show a notice before connecting.
 */
import java.util.Date;

/**
 * Command that connects the file system of a bookmark and opens
 * browser tabs for it.
 */
public class CacheBrowserNode extends UiCommand
{
    /**
     * Bookmark this command connects; the connection constructor takes it from the connection's
     * server.
     */
    private final Bookmark    settings;
    /**
     * Set up front by the connection constructor; otherwise execute looks it up from settings when
     * it is null.
     */
    private AbstractFileSystem connection;
    /**
     * Tab made by event 4, or the browser made in execute for the local-only and read-only cases;
     * cleanup and event 5 act on it.
     */
    private Session       cache;
    /**
     * Second tab, made by event 1 for the local listing.
     */
    private BrowserContainer     cacheProvider;
    /**
     * Screen created by event 0; the other events add tabs to it and make them current.
     */
    private MainScreen    manager;
    /**
     * Listing of root shown by events 1 and 2; execute replaces a null listing with an empty
     * array.
     */
    private FileEntry[] children;
    /**
     * Directory the connection starts in; execute falls back to an entry for "/" when connect
     * returns null.
     */
    private FileEntry     root;

    /** Standard logging object. */
	private static final Logger logger = Logger.getLogger(CacheBrowserNode.class);
    /**
     * True only for the connection constructor; it makes execute skip the flag step for a
     * local-only bookmark.
     */
    private boolean fromConnection = false;
    /**
     * Set by initFlags; together with readOnly it decides whether execute opens a tab with a
     * listing or hands off to the default editor's browser.
     */
    private boolean localOnly;
    private boolean readOnly;
    private BrowserWindow listener;

    /**
     * Creates the command class with the settings supplied.
     */
    public CacheBrowserNode(MainApp app, Bookmark settings, BrowserWindow listener)
    {
        super(app);
        this.settings = settings;
        this.listener = listener;
        // The flags depend on settings, so they are computed only after settings is assigned.
        initFlags();
    }

    /**
     * Builds the command around an existing connection, so execute reuses it instead of looking
     * one up.
     */
    public CacheBrowserNode(MainApp app, AbstractFileSystem connection, BrowserWindow listener)
    {
        super(app);
        this.settings = connection.getServer();
        this.connection = connection;
        this.listener = listener;
        this.fromConnection = true;
        initFlags();
    }

    /**
     * Determines some general attribtes up front.
     */
    private void initFlags()
    {
        // Local-only needs both a display that supports screenshots and an SSH terminal bookmark;
        // types are compared by byte value because getType returns a Byte object, where == would
        // compare references.
        localOnly = getDisplay().supportsScreenshot() &&
                    (settings.getType().byteValue() == Bookmark.TYPE_SSH_TERMINAL.byteValue());

        readOnly = settings.getType().byteValue() == Bookmark.TYPE_TELNET.byteValue();

        setBusy(true);
    }

    /**
     * Finds the first tab name not in use: the host, or the mobile type's name for a mobile
     * bookmark, then the same name followed by a counter in parentheses. Each match raises the
     * counter and restarts the scan, so the tab order does not matter: with tabs "host(1)" and
     * "host" open, the result is "host(2)".
     */
    private final String uniqueName(Bookmark bookmark)
    {
        String name = bookmark.getProperty(Bookmark.KEY_HOST);

        if (bookmark.getType().byteValue() == Bookmark.TYPE_MOBILE.byteValue())
            name = Bookmark.typeName(Bookmark.TYPE_MOBILE);

        final Session[] sessions = TabRegistry.getTabs();
        int count = 0;

        OUTER: for (int i = 0; i < sessions.length; i++)
        {
           if (count == 0)
           {
               if (sessions[i].getName().equals(name))
               {
                   count++;
                   // Setting i to -1 lets the loop's increment restart the scan at index 0 for the
                   // next candidate name.
                   i = -1;
                   continue OUTER;
               }
           }
           else
           {
               if (sessions[i].getName().equals(name + "(" + count + ")"))
               {
                   count++;
                   i = -1;
                   continue OUTER;
               }
           }
        }

        if (count == 0)
           return name;

        return name + "(" + count + ")";
    }

    /**
     * Handles the numbered UI events of this command.
     */
    public void handleEvent(int event, Object data1, Object data2)
    {
        switch(event)
        {
            case 0:
                // Event 0: the screen must exist before events 1, 4 and 6 add tabs to it; event 5
                // checks it for null.
                manager = MainScreen.create(getDisplay());
                break;

            case 1:
                // Event 1: data1 is the bookmark that names the tab and data2 is the file system
                // it browses; the tab shows the current root and children fields.
                final Bookmark bookmark = (Bookmark) data1;
                final AbstractFileSystem adapter = (AbstractFileSystem) data2;
                final BrowserContainer tcache = new BrowserContainer(manager,
                                                         getDisplay(),
                                                         adapter,
                                                         uniqueName(bookmark));
                cacheProvider = tcache;
                TabRegistry.addTab(tcache);
                manager.setCurrent(tcache);
                cacheProvider.setSelection(root, children);
                break;

            // Event 2 expects cache to be a browser container; data1 is a filter name and data2 is
            // the filters searched by name.
            case 2:
                ((BrowserContainer) cache).setSelection(root, children);
                final String filter = (String)data1;
                final FileFilter[] items = (FileFilter[])data2;

                // A null name or "NONE" leaves the listing unfiltered; otherwise the first filter
                // with a matching name is applied, and a name with no match applies none.
                if (filter != null && !filter.equals("NONE"))
                {
                    for (int i = 0; i < items.length; i++)
                        if (items[i].getName().equals(filter))
                        {
                            ((BrowserContainer) cache).applyFilter(items[i]);
                            break;
                        }
                }
                break;

            // Event 4 opens the tab for this command's connection only when the bookmark is
            // neither local-only nor read-only; execute posts event 6 for those cases instead.
            case 4:
                final String txname = uniqueName(settings);

                if (!localOnly && !readOnly)
                {
                    cache = new BrowserContainer(manager, getDisplay(), connection, txname);
                    TabRegistry.addTab(cache);
                    manager.setCurrent((BrowserContainer) cache);

                    // Connects through the tab only when the connection is not yet logged in; any
                    // failure is logged and the event still completes.
                    if (!connection.isLoggedIn() &&
                        cache instanceof BrowserContainer)
                    {
                        try
                        {
                            ((BrowserContainer) cache).connect(this);
                        }
                        catch (Throwable th)
                        {
                            if (logger.isErrorEnabled())
                                logger.errorCause("cache manager initialization failed.", th);
                        }
                    }
                }
                break;

            case 5:
                // Event 5 moves both tabs out of the tab registry and into the screen; it does
                // nothing when event 0 never built the screen.
                if (manager != null)
                {
                    TabRegistry.removeTab(cache);
                    manager.addItem(cache);
                    TabRegistry.removeTab(cacheProvider);
                    manager.addItem(cacheProvider);
                }
                break;

            case 6:
                // Event 6: data1 is the screen and data2 is the browser session, which is
                // registered as a tab and made current.
                TabRegistry.addTab((Session)data2);
                ((MainScreen)data1).setCurrent((ContainerListener)data2);
                break;

            // Any event number other than 0, 1, 2, 4, 5 and 6 throws, with the number as the
            // message.
            default:
                throw new IllegalArgumentException("" + event);
        }
    }

    /**
     * Establishes the connection and lists the remote root.
     */
    public void execute() throws ConnectionException
    {
        // Event 0, which builds the screen, is posted ahead of the events that add tabs to it.
        super.postEvent(0);

        // For a local-only bookmark built from settings, the looked-up connection is cast to
        // FlagSetter and its flag is cleared before use; a connection passed to the constructor is
        // left as is.
        if (localOnly && !fromConnection)
        {
            if (connection == null)
              connection = super.getDisplay().lookupService(settings);

            ((FlagSetter) connection).setFlag(false);
        }

        // Every other case looks the connection up from the bookmark when none was given.
        if (connection == null)
           connection = super.getDisplay().lookupService(settings);

        final String status = Messages.getInstance().getString(202) + connection.getServer().getProperty(Bookmark.KEY_NAME);
        setStatus(status);

        // The WebDAV notice, when enabled, is shown before any connect attempt.
        maybeAddNotice(settings, this);

        // Only an unconnected file system is connected here; for one already connected, root keeps
        // its current value and the fallback further down supplies it when null.
        if (!connection.isConnected())
        {
            // The timestamped copy of the bookmark is stored before connecting, so it exists even
            // when connect throws.
            initializeEntry(settings);

            if (logger.isDebugEnabled())
                logger.debug(status);

            root = connection.connect(this);

            if (!localOnly && !readOnly && logger.isDebugEnabled())
                logger.debug("cwd: " + (root == null ? "" : root.toString()));
        }

        final String buff = Messages.getInstance().getString(219) +
                      connection.getServer().getProperty(Bookmark.KEY_HOST) + ":" +
                      connection.getServer().getProperty(Bookmark.KEY_PORT);

        if (logger.isInfoEnabled())
            logger.info(buff);

        // initialize and prepare run after connecting and before any tab event is posted.
        initialize();
        prepare();

        if (!localOnly && !readOnly)
        {
            super.postEvent(4);
            setStatus(Messages.getInstance().getString(203));

            // Lists root only when connect returned one; the two fallbacks after this give the tab
            // events non-null root and children from here on.
            if (root != null)
                this.children =
                    connection.list(root, false, this);

            if (root == null)
                root = new FileEntry(connection, "/", "", 0);

            if (children == null)
                children = new FileEntry[0];

            // The default filter is requested only when cache is a browser container, since event
            // 2 casts it to one.
            if (cache instanceof BrowserContainer)
            {
                final FileFilter[] items = FileFilter.getAll();
                super.postEventData(2,
                                    settings.getProperty(Bookmark.KEY_DEFAULT_FILTER),
                                    items);
            }

            // Counts open tabs whose factory is connected; a count of exactly one is one condition
            // for opening the local tab below.
            int count = 0;
            final Session[] sessions = TabRegistry.getTabs();

            for (int i = 0; i < sessions.length; i++)
              if (sessions[i].getFactory().isConnected())
                count++;

            final Integer begin =
            		(Integer) SettingsStore.getValue("_31");

            // Opens a tab on the local file system only when stored setting "_31" is 1, exactly
            // one tab is connected and the application instance is not active.
            if (begin.intValue() == 1 && count == 1 && !AppInstance.getInstance().isActive())
            {
                final Bookmark settings = Bookmark.createLocal();
                final AbstractFileSystem adapter = SettingsStore.app.lookupService(settings);

                try
                {
                    // The local root and listing overwrite the root and children fields, which
                    // event 1 then shows; a failure is logged, not thrown.
                    root = adapter.connect(this);
                    children = adapter.list(root, false, this);
                    super.postEventData(1, settings, adapter);
                }
                catch (Throwable th)
                {
                    if (logger.isErrorEnabled())
                        logger.errorCause("failed to list local. ", th);
                }
            }
        }
        else
        {
            // Local-only and read-only bookmarks get a browser from the display's default editor,
            // which event 6 registers and shows.
            cache = getDisplay().getDefaultEditor().createBrowser(getDisplay(),
                                                                    connection, manager, this);
            super.postEventData(6, manager, cache);
        }
    }

    /**
     * Shows the browser when enabled, otherwise stops it and closes
     * its connection factory.
     */
    public void cleanup()
    {
        // An enabled command only shows the browser; otherwise the browser is stopped and the
        // connection factory behind the cache's factory is closed.
        if (this.isEnabled())
        {
            cache.show();
        }
        else
        {
            try
            {
                cache.stop();

                // Either factory level may be null, and each is checked before use.
                if (cache.getFactory() != null)
                {
                    final ConnectionFactory factory = cache.getFactory().getFactory();

                    if (factory != null)
                        factory.close();
                }
            }
            catch (Throwable th)
            {
                if (logger.isErrorEnabled())
                    logger.errorCause("problem shutting down factory.", th);
            }
            finally
            {
                // In finally, so event 5 moves the tabs even when stopping or closing throws.
                super.postEvent(5);
            }
        }
    }

    public AbstractFileSystem[] getHandlers()
    {
        // The single element is null before execute when the command was built from a bookmark.
        return new AbstractFileSystem[] { connection };
    }

    /**
     * Stores a timestamped copy of the bookmark, labelled with the date
     * and its type, replacing an earlier stored copy of the same type.
     */
    public static void initializeEntry(Bookmark connection)
    {
        // Mobile bookmarks are not stored.
        if (connection.getType().byteValue() != Bookmark.TYPE_MOBILE.byteValue())
        {
              Byte type = connection.getType();

            // SSH terminal bookmarks are stored under the SFTP type, so the two types share one
            // stored copy.
            if (connection.getType().byteValue() == Bookmark.TYPE_SFTP.byteValue()
                ||
                connection.getType().byteValue() == Bookmark.TYPE_SSH_TERMINAL.byteValue())
               type = Bookmark.TYPE_SFTP;

            // A bookmark without a timestamp replaces the first stored, timestamped bookmark of
            // the same type; a bookmark that has one is itself removed before its new copy is
            // saved.
            if (!connection.hasTimestamp())
            {
                final Bookmark[] all = Bookmark.getByType(2);

                for (int i = 0; i < all.length; i++)
                    if (all[i].hasTimestamp() && all[i].getType().byteValue() == type.byteValue())
                    {
                        Bookmark.remove(all[i]);
                        break;
                    }
            }
            else
            {
                 Bookmark.remove(connection);
            }

            final long ts = System.currentTimeMillis();
            final Bookmark temp = connection.copyWithType(type);
            temp.setTimestamp(ts);

            // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so cutting at the last
            // ':' drops the seconds, zone and year and keeps the day, month, date, hours and
            // minutes, to which the type name is added in brackets.
            final String ds = new Date(ts).toString();
            final String dsub = ds.substring(0, ds.lastIndexOf(':'));
            temp.setProperty(Bookmark.KEY_NAME,
                              dsub + "[" + Bookmark.typeName(temp.getType()) + "]");
            // The copy has KEY_OPT7 and its password emptied, its SSH key set to "NONE" and its
            // base directory reset to "/".
            temp.setProperty(Bookmark.KEY_OPT7, "");
            temp.setProperty(Bookmark.KEY_SSH_KEY, "NONE");
            temp.setProperty(Bookmark.KEY_BASE_DIR, "/");
            temp.setProperty(Bookmark.KEY_PASSWORD, "");

            Bookmark.save(temp);
        }
    }

    /**
     * Returns the stored bookmark for the named type, or a new one.
     */
    public static Bookmark findBookmark(String type)
    {
        // Compares type with each type's display name. A match returns the best stored bookmark of
        // that type or a new one, a mobile name always gets a new one, and an unmatched name
        // returns null.
        Bookmark temp = null;

        if (type.equals(Bookmark.typeName(Bookmark.TYPE_FTP)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_FTP);

            if (temp == null)
               temp = new Bookmark(Bookmark.TYPE_FTP);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_SMB)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_SMB);

            if (temp == null)
               temp = new Bookmark(Bookmark.TYPE_SMB);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_SFTP)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_SFTP);

            if (temp == null)
               temp = new Bookmark(Bookmark.TYPE_SFTP);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_SSH_TERMINAL)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_SSH_TERMINAL);

            if (temp == null)
               temp = new Bookmark(Bookmark.TYPE_SSH_TERMINAL);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_WEBDAV)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_WEBDAV);

            if (temp == null)
               temp = new Bookmark(Bookmark.TYPE_WEBDAV);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_VNC)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_VNC);

            if (temp == null)
                temp = new Bookmark(Bookmark.TYPE_VNC);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_TELNET)))
        {
            temp = Bookmark.findBest(Bookmark.TYPE_TELNET);

            if (temp == null)
                temp = new Bookmark(Bookmark.TYPE_TELNET);
        }
        else if (type.equals(Bookmark.typeName(Bookmark.TYPE_MOBILE)))
        {
            temp = new Bookmark(Bookmark.TYPE_MOBILE);
        }

        return temp;
    }

    /**
     * Adds a notice before connecting.
     */
    public static void maybeAddNotice(Bookmark settings, UserPrompt parent)
    {
        // The notice appears only for WebDAV bookmarks while the boolean setting "_69" is true; it
        // offers a single choice, and the answer is not used.
        if (settings.getType().byteValue() == Bookmark.TYPE_WEBDAV.byteValue() &&
                SettingsStore.getBoolean("_69"))
            parent.askChoice("", Messages.getInstance().getString(137), new String[] { Messages.getInstance().getString(30) }, 0);
    }
}
