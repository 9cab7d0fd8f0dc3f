/*
 * Shows a remote shell session in a terminal panel and drives the traffic between the two.
 * attachStreams wraps the session's streams in ChannelStreams and sets the running flag. The first
 * activate starts a send thread and an output pump thread. The send loop in run drains
 * outputQueue, which holds typed characters from writeChars and size changes from resizeTerminal,
 * under the runningFlag monitor. pumpOutput copies remote output into the panel in batches.
 * onAction dispatches toolbar commands and popup-menu choices, and updateCommands rebuilds the
 * screen's commands on the EDT. attachStreams has to run before the first activate, because the
 * send loop ends at once if it finds the flag unset.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ContainerListener and Session methods at the end only forward to this class's own methods,
 * so the behaviour lives in the methods above them.
 */
public class TerminalContainer extends Panel implements Runnable, TerminalListener, Session, ContainerListener {
   private static final Logger log = Logger.getLogger(TerminalContainer.class);
   /**
    * The terminal view. attachStreams registers this container as its listener, and onAction
    * reaches it for key events, font size, buffer mode and locking.
    */
   private final TextEditorPanel terminalPanel;
   /**
    * Stays null until attachStreams. It reads and writes with the charset taken from the
    * connection's server bookmark.
    */
   private ChannelStream channel;
   /**
    * Set only when attachStreams gets a non-null error stream, which is why pumpOutput's idle
    * branch checks it for null before polling.
    */
   private ChannelStream errorChannel;
   private Connection connection;
   /**
    * A one-element array that serves as both the running flag and the monitor guarding
    * outputQueue. attachStreams sets it to true, disconnectTerminal sets it to false, and the send
    * loop waits on it until writeChars, resizeTerminal or disconnectTerminal calls notify.
    */
   private final boolean[] runningFlag = new boolean[]{false};
   // Holds outgoing char[] chunks and int[4] resize requests for the send thread.
   private ObjectList outputQueue = new ObjectList();
   private TextEditor scrollPane;
   private boolean ready = false;
   /**
    * Placed as the leading command by updateCommands. Its action sends a KEY_PLACEHOLDER press and
    * release to the terminal.
    */
   private ToolItem placeholderItem = new ToolItem("");
   /**
    * Also serves as the header of the macro list and the edit dialog. In onAction it first closes
    * whichever popup menu is open.
    */
   private final ToolItem backItem;
   /**
    * onAction matches popup entries back to these items by label text, so the labels have to be
    * distinct for each selection to reach its own branch.
    */
   private final ToolItem selectMacroItem = new ToolItem(Messages.getInstance().getString(72));
   private final ToolItem editMacroItem = new ToolItem(Messages.getInstance().getString(71));
   private final ToolItem fontItem = new ToolItem(Messages.getInstance().getString(70));
   private final ToolItem newTermItem = new ToolItem(Messages.getInstance().getString(69));
   private final ToolItem newConnectionItem = new ToolItem(Messages.getInstance().getString(49));
   private final ToolItem helpItem = new ToolItem(Messages.getInstance().getString(24));
   private final ToolItem disconnectItem = new ToolItem(Messages.getInstance().getString(54));
   private final ToolItem cancelItem = new ToolItem(Messages.getInstance().getString(27));
   private final ToolItem newSftpItem = new ToolItem(Messages.getInstance().getString(68));
   private final ToolItem switchViewItem = new ToolItem(Messages.getInstance().getString(55));
   private final ToolItem bufferOffItem = new ToolItem(Messages.getInstance().getString(313));
   private final ToolItem bufferOnItem = new ToolItem(Messages.getInstance().getString(314));
   private final ToolItem nativeInputItem = new ToolItem(Messages.getInstance().getString(329));
   private final ToolItem lockOnItem = new ToolItem(Messages.getInstance().getString(333));
   private final ToolItem lockOffItem = new ToolItem(Messages.getInstance().getString(334));
   /**
    * Shared by all instances and starting at 1, so the first container built gets id 1 and each
    * later one gets the next number.
    */
   private static int containerCount = 1;
   private final int containerId;
   /**
    * Ensures startThreads launches its two threads only once, even though activate runs on every
    * activation.
    */
   private boolean started = false;
   private Bookmark config;
   private PopupMenu commandMenu;
   private PopupMenu macroMenu;
   private PopupMenu typeMenu;
   /**
    * Set only through setSizeListener. toggleCommandMenu, updateCommands and the send loop
    * dereference it, so it must be set before any of them run.
    */
   private ServerCaps serverCaps;
   private MainApp host;
   private final String title;
   private final MainScreen windowManager;
   private ContainerRegistry containerRegistry;
   private Painter tabSwitcher;
   private boolean selected;
   private Panel secondaryPanel;

   /**
    * Lays out the terminal panel in the centre, a hidden zero-size text editor to the south and a
    * transparent panel in the "Z" layer, where the popup menus are also added. No thread starts
    * here.
    */
   public TerminalContainer(MainApp app, Bookmark bookmark, MainScreen screen) {
      this.host = app;
      this.windowManager = screen;
      this.containerRegistry = screen.getContainer();
      this.backItem = new ToolItem(Messages.getInstance().getString(32), app.getRotate270Image());
      this.backItem.setPending(true);
      // Takes the next number from the shared counter, so ids follow construction order.
      this.containerId = containerCount++;
      String name = bookmark.getProperty(Bookmark.KEY_NAME);
      if (name == null) {
         name = "";
      }

      // With a name "prod" and id 3 the title is "prod #3". With an absent or empty name the host
      // property takes its place, giving the host value followed by " #3".
      this.title = name.length() == 0 ? bookmark.getProperty(Bookmark.KEY_HOST) + " #" + this.containerId : name + " #" + this.containerId;
      this.config = bookmark;
      this.terminalPanel = new TextEditorPanel(app, bookmark, this);
      this.terminalPanel.setEnabled(true);
      this.terminalPanel.setInteractive(true);
      this.terminalPanel.setFocusable(true);
      this.terminalPanel.getRenderer().setTitle(this.getContainerName());
      this.setLayout(new LayoutSettings(true, false));
      this.tabSwitcher = new Painter(app, this);
      this.addComponent("Center", this.terminalPanel);
      // Wraps the terminal panel. scrollToBottom calls startEditing on this editor.
      this.scrollPane = new TextEditor(this.terminalPanel);
      this.scrollPane.setPreferredSize(new Rect(0, 0));
      this.scrollPane.getGap().setMargin(0, 0, 0, 0);
      this.scrollPane.getGap().setPadding(0, 0, 0, 0);
      // Kept hidden with a zero preferred size, so it takes no space in the south slot.
      this.scrollPane.setVisible(false);
      this.addComponent("South", this.scrollPane);
      this.getStyle().setMargin(0, 0, 0, 0);
      this.getStyle().setPadding(0, 0, 0, 0);
      this.terminalPanel.getStyle().setMargin(0, 0, 0, 0);
      this.terminalPanel.getStyle().setPadding(0, 0, 0, 0);
      this.terminalPanel.getSelectedStyle().setMargin(0, 0, 0, 0);
      this.terminalPanel.getSelectedStyle().setPadding(0, 0, 0, 0);
      this.terminalPanel.setEnabled(true);
      // Keeps focus off the container itself. The terminal panel is the focusable part.
      this.setFocusable(false);
      this.ready = false;
      this.secondaryPanel = new Panel();
      this.secondaryPanel.setGap(new Gap());
      this.secondaryPanel.getStyle().setTransparency(0);
      this.addComponent("Z", this.secondaryPanel);
   }

   public Painter getTabSwitcher() {
      return this.tabSwitcher;
   }

   public boolean isSelected() {
      return this.selected;
   }

   public void selectDefault() {
      this.selectTab(0);
   }

   /**
    * After the tab switcher moves to the index, the container counts as selected whatever its
    * earlier state was.
    */
   public void selectTab(int index) {
      this.getTabSwitcher().setSelection(index, 0);
      if (!this.isSelected() || this.tabSwitcher.getSelection() != index) {
         this.selected = true;
      }
   }

   /**
    * Only clears the flag. Nothing on the tab switcher changes.
    */
   public void deselect() {
      if (this.isSelected()) {
         this.selected = false;
      }
   }

   /**
    * Active means the screen's container registry currently holds this container. showContainer
    * and the switch-view menu add containers to it.
    */
   public boolean isActive() {
      return this.containerRegistry.contains(this);
   }

   /**
    * The first activation starts the send and pump threads. Every activation then clears the
    * renderer and finishes the panel update.
    */
   protected void activate() {
      super.activate();
      if (!this.started) {
         this.startThreads();
      }

      this.terminalPanel.getRenderer().clear();
      this.terminalPanel.setBusy(false);
      this.finishUpdate();
   }

   public void setSizeListener(ServerCaps caps) {
      this.serverCaps = caps;
   }

   /**
    * Queues the size as int[]{columns, rows, width, height}, for example {80, 24, w, h}, behind
    * any characters already queued. The send loop writes those characters first and then passes
    * the four values to serverCaps.resize.
    */
   public void resizeTerminal(int columns, int rows, int width, int height) {
      if (log.isDebugEnabled()) {
         log.debug(new StringBuffer().append("term size change: ").append(columns).append(" ").append(rows).toString());
      }

      synchronized(this.runningFlag) {
         int[] size = new int[]{columns, rows, width, height};
         this.outputQueue.add(size);
         this.runningFlag.notify();
      }
   }

   public boolean hasPendingMenu() {
      return this.commandMenu != null || this.macroMenu != null || this.typeMenu != null;
   }

   /**
    * Opening a menu makes the terminal non-interactive, and closing it restores interaction and
    * relayouts the panel. The entries depend on state: select-macro appears only when macros
    * exist, switch-view only with more than one tab, and SFTP only when the server supports
    * cloning. The buffer and lock entries offer the opposite of the current mode, so with buffer
    * mode on the list shows the buffer-off label.
    */
   public void toggleCommandMenu() {
      if (this.commandMenu != null) {
         this.removeComponent((StatusEvent)this.commandMenu);
         this.terminalPanel.setInteractive(true);
         this.terminalPanel.refreshLayout();
         this.commandMenu = null;
      } else {
         ObjectList labels = new ObjectList();
         if (SettingsStore.countMenuKeys() > 0) {
            labels.add(this.selectMacroItem.getLabel());
         }

         labels.add(this.editMacroItem.getLabel());
         labels.add(this.nativeInputItem.getLabel());
         if (TabRegistry.getTabCount() > 1) {
            labels.add(this.switchViewItem.getLabel());
         }

         labels.add(this.newTermItem.getLabel());
         if (this.serverCaps.supportsClone()) {
            labels.add(this.newSftpItem.getLabel());
         }

         labels.add(this.newConnectionItem.getLabel());
         labels.add(this.fontItem.getLabel());
         if (this.terminalPanel.isBufferMode()) {
            labels.add(this.bufferOffItem.getLabel());
         } else {
            labels.add(this.bufferOnItem.getLabel());
         }

         if (this.terminalPanel.isLocked()) {
            labels.add(this.lockOffItem.getLabel());
         } else {
            labels.add(this.lockOnItem.getLabel());
         }

         labels.add(this.helpItem.getLabel());
         labels.add(this.disconnectItem.getLabel());
         labels.add(this.cancelItem.getLabel());
         // Copies the collected labels into the string array PopupMenu takes.
         String[] entries = new String[labels.getSize()];
         labels.toArray(entries);
         this.commandMenu = new PopupMenu(this.host, entries);
         this.commandMenu.setListener(new SessionMenuListener(this));
         this.addComponent("Z", this.commandMenu);
         // Keys go to the menu while it is open, not to the terminal.
         this.terminalPanel.setInteractive(false);
         this.commandMenu.getView().setFocused(true);
         this.commandMenu.getView().refreshLayout();
         this.refreshFocus();
      }

   }

   /**
    * Lists every registered tab by name and adds one trailing entry. With two tabs the menu has
    * three entries, and index 2 is the cancel label.
    */
   public void toggleTypeMenu() {
      if (this.typeMenu != null) {
         this.removeComponent((StatusEvent)this.typeMenu);
         this.terminalPanel.setInteractive(true);
         this.terminalPanel.refreshLayout();
         this.typeMenu = null;
      } else {
         Session[] sessions = TabRegistry.getTabs();
         String[] entries = new String[sessions.length + 1];

         for(int i = 0; i < sessions.length; ++i) {
            entries[i] = sessions[i].getContainerName();
         }

         // String 27 is also cancelItem's label, so onAction's cancel check by label matches this
         // trailing entry.
         entries[sessions.length] = Messages.getInstance().getString(27);
         this.typeMenu = new PopupMenu(this.host, entries);
         this.typeMenu.setListener(new ProxyMenuListener(this));
         this.addComponent("Z", this.typeMenu);
         this.terminalPanel.setInteractive(false);
         this.typeMenu.getView().setFocused(true);
         this.typeMenu.getView().refreshLayout();
         this.refreshFocus();
      }

   }

   /**
    * Lists the stored macro keys followed by a trailing cancel entry at index keys.length.
    * onAction treats indexes below countMenuKeys as macros.
    */
   public void toggleMacroMenu() {
      if (this.macroMenu != null) {
         this.removeComponent((StatusEvent)this.macroMenu);
         this.terminalPanel.setInteractive(true);
         this.terminalPanel.refreshLayout();
         this.macroMenu = null;
      } else {
         String[] keys = SettingsStore.getMenuKeys();
         String[] entries = new String[keys.length + 1];
         System.arraycopy(keys, 0, entries, 0, keys.length);
         entries[keys.length] = Messages.getInstance().getString(27);
         this.macroMenu = new PopupMenu(this.host, entries);
         this.macroMenu.setListener(new ScriptMenuListener(this));
         this.addComponent("Z", this.macroMenu);
         this.terminalPanel.setInteractive(false);
         this.macroMenu.getView().setFocused(true);
         this.macroMenu.getView().refreshLayout();
         this.refreshFocus();
      }

   }

   /**
    * Toolbar items are recognized by identity of the event source. A popup selection is recognized
    * when the source is the open menu's selected id, and its label then picks the action.
    */
   public void onAction(Event event) {
      if (log.isDebugEnabled()) {
         log.debug(new StringBuffer().append("action performed: ").append(event.toString()).toString());
      }

      if (event.getSource() == this.placeholderItem) {
         // Sends a full press and release, so the panel sees a complete keystroke.
         this.terminalPanel.onKeyDown(KeyCodes.KEY_PLACEHOLDER);
         this.terminalPanel.onKeyUp(KeyCodes.KEY_PLACEHOLDER);
      } else if (event.getSource() == this.backItem) {
         if (this.commandMenu != null) {
            this.toggleCommandMenu();
         } else if (this.macroMenu != null) {
            this.toggleMacroMenu();
         } else if (this.typeMenu != null) {
            this.toggleTypeMenu();
         } else {
            this.terminalPanel.onKeyDown(KeyCodes.KEY_MENU);
            this.terminalPanel.onKeyUp(KeyCodes.KEY_MENU);
         }
      } else if (event.getSource() == this.fontItem) {
         // showContainer and refreshFocus follow the font change so the window refreshes and focus
         // returns.
         this.terminalPanel.cycleFontSize();
         this.showContainer();
         this.refreshFocus();
      } else if (event.getSource() == this.nativeInputItem) {
         this.scrollToBottom();
      } else if (event.getSource() != this.bufferOnItem && event.getSource() != this.bufferOffItem) {
         if (event.getSource() == this.lockOnItem || event.getSource() == this.lockOffItem) {
            // The lock-on item locks and the lock-off item unlocks. The commands are then rebuilt
            // so the opposite lock item replaces the one just used.
            this.terminalPanel.setLocked(event.getSource() == this.lockOnItem);
            this.updateCommands(this.windowManager);
         } else if (event.getSource() == this.newTermItem) {
            // Null until attachStreams has stored a connection, in which case the user gets a
            // message instead of a new browser task.
            AbstractFileSystem fileSystem = this.getConnection();
            if (fileSystem == null) {
               this.windowManager.showMessage("", "Current terminal seems not connected.  Please close first then reconnect.", this.windowManager);
            } else {
               AppInstance.getInstance().submit(new CacheBrowserNode(this.host, fileSystem, this.windowManager));
            }
         } else if (event.getSource() == this.newConnectionItem) {
            (new MainMenu(this.host)).show();
         } else if (event.getSource() == this.helpItem) {
            AppInstance.getInstance().submit(new HelpTask(this.host, this.windowManager, "term.dox"));
         } else if (event.getSource() == this.disconnectItem) {
            AppInstance.getInstance().submit(new AddTask(this.host, this));
         } else if (event.getSource() != this.cancelItem) {
            if (event.getSource() == this.newSftpItem) {
               // Builds a bookmark from this one with the SFTP type and hands it to a new browser
               // task.
               Bookmark copy = this.config.copyWithType(Bookmark.TYPE_SFTP);
               AppInstance.getInstance().submit(new CacheBrowserNode(this.host, copy, this.windowManager));
            } else if (event.getSource() == this.editMacroItem) {
               this.buildMacroMenu().show();
            } else if (event.getSource() == this.selectMacroItem) {
               this.toggleMacroMenu();
            } else if (event.getSource() == this.switchViewItem) {
               this.toggleTypeMenu();
            } else if (this.commandMenu != null && this.commandMenu.getSelectedId() == event.getSource()) {
               String label = this.commandMenu.getSelectedLabel();
               this.toggleCommandMenu();
               if (label != null) {
                  if (label.equals(this.fontItem.getLabel())) {
                     this.terminalPanel.cycleFontSize();
                     this.showContainer();
                     this.refreshFocus();
                  } else if (label.equals(this.newTermItem.getLabel())) {
                     AbstractFileSystem fileSystem = this.getConnection();
                     if (fileSystem == null) {
                        this.windowManager.showMessage("", "Current terminal seems not connected.  Please close first then reconnect.", this.windowManager);
                        // Returns without opening anything when no connection is attached.
                        return;
                     }

                     AppInstance.getInstance().submit(new CacheBrowserNode(this.host, fileSystem, this.windowManager));
                  } else if (label.equals(this.newConnectionItem.getLabel())) {
                     (new MainMenu(this.host)).show();
                  } else if (label.equals(this.helpItem.getLabel())) {
                     AppInstance.getInstance().submit(new HelpTask(this.host, this.windowManager, "term.dox"));
                  } else if (label.equals(this.disconnectItem.getLabel())) {
                     AppInstance.getInstance().submit(new AddTask(this.host, this));
                  } else if (!label.equals(this.cancelItem.getLabel())) {
                     if (label.equals(this.newSftpItem.getLabel())) {
                        Bookmark copy = this.config.copyWithType(Bookmark.TYPE_SFTP);
                        AppInstance.getInstance().submit(new CacheBrowserNode(this.host, copy, this.windowManager));
                     } else if (label.equals(this.editMacroItem.getLabel())) {
                        this.buildMacroMenu().show();
                     } else if (label.equals(this.selectMacroItem.getLabel())) {
                        this.toggleMacroMenu();
                     } else if (label.equals(this.switchViewItem.getLabel())) {
                        this.toggleTypeMenu();
                     } else if (label.equals(this.nativeInputItem.getLabel())) {
                        this.scrollToBottom();
                     } else if (!label.equals(this.bufferOffItem.getLabel()) && !label.equals(this.bufferOnItem.getLabel())) {
                        if (label.equals(this.lockOnItem.getLabel()) || label.equals(this.lockOffItem.getLabel())) {
                           this.terminalPanel.setLocked(label.equals(this.lockOnItem.getLabel()));
                           this.updateCommands(this.windowManager);
                        }
                     } else {
                        // The buffer-on label turns buffer mode on, and the buffer-off label turns
                        // it off.
                        this.terminalPanel.setBufferMode(label.equals(this.bufferOnItem.getLabel()));
                     }
                  }
               }
            } else if (this.macroMenu != null && this.macroMenu.getSelectedId() == event.getSource()) {
               // Label and index are read before toggleMacroMenu sets macroMenu to null.
               String label = this.macroMenu.getSelectedLabel();
               int index = this.macroMenu.getSelectedIndex();
               this.toggleMacroMenu();
               // An index below the macro count is a macro. Its stored entry is looked up by label
               // and sent to the terminal through sendParsed, and a null lookup sends nothing.
               if (label != null && index < SettingsStore.countMenuKeys()) {
                  String[] keys = SettingsStore.getMenuKey(label);
                  if (keys != null) {
                     this.terminalPanel.sendParsed(keys);
                  }
               } else if (label != null && index == SettingsStore.countMenuKeys()) {
                  ;
               }
            } else if (this.typeMenu != null && this.typeMenu.getSelectedId() == event.getSource()) {
               String label = this.typeMenu.getSelectedLabel();
               this.toggleTypeMenu();
               // Any label other than the cancel label names a tab. The matching session is added
               // to the registry only if it is a ContainerListener.
               if (label != null && !label.equals(this.cancelItem.getLabel())) {
                  Session session = TabRegistry.findByName(label);
                  if (session instanceof ContainerListener) {
                     this.containerRegistry.add((ContainerListener)session);
                  }
               }
            }
         }
      } else {
         // The buffer-on item turns buffer mode on, and the commands are rebuilt so the opposite
         // buffer item appears.
         this.terminalPanel.setBufferMode(event.getSource() == this.bufferOnItem);
         this.updateCommands(this.windowManager);
      }

   }

   /**
    * Builds a list with one HostKey row per stored macro key. Delete and edit are offered only
    * when at least one macro exists, and edit is the default item. MacroMenuListener receives the
    * list and all four items.
    */
   private BrowserWindow buildMacroMenu() {
      ToolItem editItem = new ToolItem(Messages.getInstance().getString(41));
      editItem.setSelected(true);
      ToolItem newItem = new ToolItem(Messages.getInstance().getString(43));
      ToolItem deleteItem = new ToolItem(Messages.getInstance().getString(40));
      ToolItem helpCommand = new ToolItem(Messages.getInstance().getString(24));
      ListBase list = new ListBase(this.host, 14);
      String[] keys = SettingsStore.getMenuKeys();

      for(int i = 0; i < keys.length; ++i) {
         list.getItems().add(new HostKey(keys[i]));
      }

      list.addTitle("Macros");
      list.setHeader(this.backItem);
      list.setDefaultItem(editItem);
      list.addItem(this.backItem);
      list.addItem(helpCommand);
      if (keys.length > 0) {
         list.addItem(deleteItem);
         list.addItem(editItem);
      }

      list.addItem(newItem);
      list.setListener(new MacroMenuListener(this, list, editItem, newItem, deleteItem, helpCommand));
      return list;
   }

   /**
    * Opens an edit dialog for the key. A key shorter than two characters starts from the defaults
    * {"", "0"}, and a longer key loads its stored entry. The listener is attached after show, and
    * the dialog cannot be closed on its own, only through its commands.
    */
   private BrowserWindow buildEditDialog(String key, BrowserWindow parent) {
      ToolItem saveCommand = new ToolItem(Messages.getInstance().getString(39));
      ToolItem helpCommand = new ToolItem(Messages.getInstance().getString(24));
      BrowserWindow dialog = new BrowserWindow(this.host);
      dialog.setTitle(Messages.getInstance().getString(71));
      dialog.setHeader(this.backItem);
      dialog.setWidget((Widget)null);
      dialog.addItem(this.backItem);
      dialog.addItem(helpCommand);
      dialog.addItem(saveCommand);
      String[] values = new String[]{"", "0"};
      if (key.length() > 1) {
         values = SettingsStore.getMenuKey(key);
      }

      SettingsPanel panel = new SettingsPanel(this, this.host, dialog, key, values);
      panel.setEditable(false);
      panel.setShowHeader(true);
      dialog.setCanClose(false);
      dialog.addComponent("Center", panel);
      dialog.show();
      dialog.setListener(new MacroActionListener(this, panel, dialog, parent, saveCommand, helpCommand));
      return dialog;
   }

   /**
    * Starts editing in the hidden editor below the terminal. The native-input command leads here.
    */
   public void scrollToBottom() {
      this.scrollPane.startEditing();
   }

   /**
    * The old position is compared before super.setBounds changes it. The tab switcher refreshes
    * only on a move, so a width change at the same left and top skips the refresh.
    */
   public void setBounds(Rect bounds) {
      boolean moved = bounds.getLeft() != this.getLeft() || bounds.getTop() != this.getTop();
      super.setBounds(bounds);
      if (moved) {
         this.tabSwitcher.refresh();
      }

   }

   /**
    * Same move check as setBounds, for the horizontal position alone.
    */
   public void setLeft(int left) {
      boolean moved = left != this.getLeft();
      super.setLeft(left);
      if (moved) {
         this.tabSwitcher.refresh();
      }

   }

   /**
    * Same move check as setBounds, for the vertical position alone.
    */
   public void setTop(int top) {
      boolean moved = top != this.getTop();
      super.setTop(top);
      if (moved) {
         this.tabSwitcher.refresh();
      }

   }

   public TextEditorPanel getTerminalPanel() {
      return this.terminalPanel;
   }

   /**
    * Throws before changing any field when the host reports it is unavailable. Otherwise it builds
    * the output channel and, if an error stream is given, the error channel, both with the server
    * bookmark's charset. The running flag is set last, after the channels and connection are in
    * place.
    */
   public void attachStreams(Connection connection, InputStream input, OutputStream output, InputStream errorInput) throws IOException {
      if (log.isDebugEnabled()) {
         log.debug("attaching streams");
      }

      if (!this.host.isAvailable()) {
         throw new IOException(Messages.getInstance().getString(75));
      } else {
         this.channel = new ChannelStream(input, output, connection.getFileSystem().getServer().getProperty(Bookmark.KEY_CHARSET));
         if (errorInput != null) {
            this.errorChannel = new ChannelStream(errorInput, (OutputStream)null, connection.getFileSystem().getServer().getProperty(Bookmark.KEY_CHARSET));
         }

         this.connection = connection;
         // Registers this container as the panel's TerminalListener.
         this.terminalPanel.setListener(this);
         this.runningFlag[0] = true;
         if (log.isDebugEnabled()) {
            log.debug("attaching streams done");
         }

      }
   }

   /**
    * Starts two threads. One runs this object's run method as the send loop, and the other runs an
    * OutputPumpTask for this container.
    */
   private void startThreads() {
      if (!this.started) {
         this.started = true;
         (new Thread(this)).start();
         (new Thread(new OutputPumpTask(this))).start();
      }
   }

   // Reads the remote output and hands it to the terminal in batches.
   private void pumpOutput() throws IOException {
      // Characters collect here until a flush. A full buffer of 2024 characters is one of the
      // flush triggers.
      char[] buffer = new char[2024];
      int count = 0;
      boolean outputOpen = false;
      boolean errorOpen = false;
      long lastReadTime = System.currentTimeMillis();
      // Starting at 0 makes the first character flush at once, because its read time minus 0 is
      // well over 500 ms.
      long lastFlushTime = 0L;

      while(this.runningFlag[0]) {
         if (outputOpen || errorOpen) {
            int value;
            // While the error channel is open it is read in preference to the output channel.
            if (errorOpen) {
               value = this.errorChannel.read();
               errorOpen = this.errorChannel.isOpen();
            } else {
               value = this.channel.read();
               outputOpen = this.channel.isOpen();
            }

            lastReadTime = System.currentTimeMillis();
            if (value != -1) {
               buffer[count++] = (char)value;
               // When the stream just read has closed and neither stream is open, the batch is
               // written immediately.
               if (!outputOpen && !errorOpen) {
                  if (log.isTraceEnabled()) {
                     log.trace(new StringBuffer().append("flushing ").append(count).toString());
                  }

                  this.terminalPanel.writeChars(buffer, 0, count);
                  lastFlushTime = lastReadTime;
                  count = 0;
               } else if (count == buffer.length || count > 0 && lastReadTime - lastFlushTime > 500L) {
                  if (log.isTraceEnabled()) {
                     log.trace(new StringBuffer().append("flushing ").append(count).toString());
                  }

                  this.terminalPanel.writeChars(buffer, 0, count);
                  lastFlushTime = lastReadTime;
                  count = 0;
               }
            } else {
               if (log.isDebugEnabled()) {
                  log.debug("early EOF");
               }

               // Read returned -1. The connection closes, the renderer stops and the loop ends.
               this.connection.close();
               this.terminalPanel.getRenderer().stop();
               this.terminalPanel.finishUpdate();
               break;
            }
         } else {
            // Neither stream is open. After more than 10 seconds without a read, while the
            // connection is not still connecting, the session is torn down. Otherwise the loop
            // sleeps 300 ms and polls the streams again.
            if (System.currentTimeMillis() - lastReadTime > 10000L && !this.connection.isConnecting()) {
               if (log.isDebugEnabled()) {
                  log.debug("channel not connected!");
               }

               this.connection.close();
               this.terminalPanel.getRenderer().stop();
               this.terminalPanel.finishUpdate();
               break;
            }

            try {
               Thread.sleep(300L);
            } catch (Exception e) {
               ;
            }

            outputOpen = this.channel.isOpen();
            // The null check covers sessions attached without an error stream.
            errorOpen = this.errorChannel != null && this.errorChannel.isOpen();
         }
      }

   }

   /**
    * The whole send loop holds the runningFlag monitor and releases it only in wait. Writers in
    * writeChars and resizeTerminal therefore block while a write to the channel is in progress.
    */
   public void run() {
      StringBuffer buffer = new StringBuffer();

      while(true) {
         synchronized(this.runningFlag) {
            // A cleared flag stops the loop. disconnectTerminal takes the monitor this thread
            // already holds, which Java allows.
            if (!this.runningFlag[0]) {
               if (log.isDebugEnabled()) {
                  log.debug("not running, stopping send thread.");
               }

               this.disconnectTerminal();
               return;
            }

            if (this.outputQueue.getSize() > 0) {
               Object resize = null;

               // Queued character chunks are appended in order, stopping at the first resize
               // request. Characters queued before a resize therefore reach the channel before the
               // resize is applied, and anything left stays queued for the next pass without
               // waiting.
               for(int i = 0; i < this.outputQueue.getSize(); ++i) {
                  Object item = this.outputQueue.removeAt(0);
                  if (item instanceof int[]) {
                     resize = item;
                     break;
                  }

                  char[] chars = (char[])item;

                  for(int j = 0; j < chars.length; ++j) {
                     buffer.append(chars[j]);
                  }
               }

               try {
                  if (buffer.length() > 0) {
                     this.channel.write(buffer.toString());
                  }

                  if (resize instanceof int[]) {
                     this.serverCaps.resize(((int[])resize)[0], ((int[])resize)[1], ((int[])resize)[2], ((int[])resize)[3]);
                  }
               } catch (Throwable e) {
                  e.printStackTrace();
                  if (log.isErrorEnabled()) {
                     log.errorCause("Connection lost.", e);
                  }

                  this.connection.close();
                  this.terminalPanel.getRenderer().stop();
                  this.terminalPanel.finishUpdate();
                  return;
               } finally {
                  // Cleared on every path so the next pass starts with an empty batch.
                  buffer.setLength(0);
               }
            } else {
               try {
                  // The loop waits only when the queue is empty, until notified by a writer, a
                  // resize or a disconnect.
                  this.runningFlag.wait();
               } catch (Exception e) {
                  ;
               }
            }
         }
      }
   }

   public void writeChars(char c, boolean flush) {
      this.writeChars(new char[]{c}, flush);
   }

   /**
    * Queues the chunk under the monitor but wakes the send thread only when flush is true. Without
    * flush the chunk waits for a later notify, or goes out when the thread is already draining the
    * queue.
    */
   public void writeChars(char[] chars, boolean flush) {
      synchronized(this.runningFlag) {
         this.outputQueue.add(chars);
         if (flush) {
            this.runningFlag.notify();
         }

      }
   }

   /**
    * Off the EDT it reposts itself as a ShowContainerTask. On the EDT it adds this container to
    * the container and tab registries, then shows the window or refreshes it if already showing.
    */
   public void showContainer() {
      if (!Device.current().isOnEdt()) {
         Device.current().invokeLater(new ShowContainerTask(this));
      } else {
         if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("show container id: ").append(this.containerId).toString());
         }

         this.containerRegistry.add((ContainerListener)this);
         TabRegistry.addTab(this);
         if (!this.windowManager.isShowing()) {
            // through the app, which shows it after a task
            this.windowManager.showWindow();
         } else {
            this.windowManager.refresh();
         }

      }
   }

   /**
    * Clears the flag, closes the connection and stops the renderer, all under the monitor. The
    * notify wakes a waiting send loop, which then sees the flag unset and exits.
    */
   public void disconnectTerminal() {
      if (log.isDebugEnabled()) {
         log.debug("disconnect terminal view");
      }

      synchronized(this.runningFlag) {
         this.runningFlag[0] = false;
         this.connection.close();
         this.terminalPanel.getRenderer().stop();
         this.terminalPanel.finishUpdate();
         this.runningFlag.notify();
      }
   }

   public AbstractFileSystem getConnection() {
      // Reads the field once, so the null check and the getFileSystem call use the same object.
      Connection current = this.connection;
      return current != null ? current.getFileSystem() : null;
   }

   public void onFatalDisconnect() {
      if (log.isDebugEnabled()) {
         log.debug("fatal disconnect of terminal view.");
      }

      this.disconnectTerminal();
   }

   public String getContainerName() {
      return this.title;
   }

   public void onChildAdded(Session session) {
   }

   /** The tab shown after a close takes the screen's commands, as BrowserContainer's does. */
   public void onChildRemoved(Session session) {
      this.windowManager.activateCurrent();
   }

   public StatusEvent asComponent() {
      return this;
   }

   public StatusEvent getTerminalComponent() {
      return this.getTerminalPanel();
   }

   /**
    * Must be called on the EDT, otherwise it throws a RuntimeException. It clears the screen's
    * commands and installs the placeholder as the leading command and backItem as the header.
    */
   public void updateCommands(MainScreen screen) {
      if (!Device.current().isOnEdt()) {
         throw new RuntimeException("doupdatecommands not on EDT!");
      } else {
         this.windowManager.removeAllCommands();
         this.windowManager.setWidget((Widget)null);
         this.windowManager.addItem((Widget)null);
         this.windowManager.setClearCommand((Widget)null);
         this.windowManager.addLeading(this.placeholderItem);
         this.windowManager.setHeader(this.backItem);
         // Full commands are added only while the device is ready. They follow the same conditions
         // as toggleCommandMenu, with help first and native input last.
         if (Device.current().isReady()) {
            this.windowManager.addCommand(this.helpItem);
            if (SettingsStore.countMenuKeys() > 0) {
               this.windowManager.addCommand(this.selectMacroItem);
            }

            this.windowManager.addCommand(this.editMacroItem);
            if (TabRegistry.getTabCount() > 1) {
               this.windowManager.addCommand(this.switchViewItem);
            }

            this.windowManager.addCommand(this.newTermItem);
            if (this.serverCaps.supportsClone()) {
               this.windowManager.addCommand(this.newSftpItem);
            }

            this.windowManager.addCommand(this.newConnectionItem);
            this.windowManager.addCommand(this.fontItem);
            if (this.getTerminalPanel().isBufferMode()) {
               this.windowManager.addCommand(this.bufferOffItem);
            } else {
               this.windowManager.addCommand(this.bufferOnItem);
            }

            if (this.getTerminalPanel().isLocked()) {
               this.windowManager.addCommand(this.lockOffItem);
            } else {
               this.windowManager.addCommand(this.lockOnItem);
            }

            this.windowManager.addCommand(this.disconnectItem);
            this.windowManager.addCommand(this.nativeInputItem);
         }
      }
   }

   /**
    * Refreshes the panel layout and turns off the screen's key handler when the screen is a
    * BrowserWindow with a KeyHandler. It then activates the current container, clears the renderer
    * and shows this container's name in the panel.
    */
   public void onClose() {
      this.getTerminalComponent().refreshLayout();
      Screen screen = this.getScreen();
      if (screen instanceof BrowserWindow) {
         KeyCodes keyHandler = ((BrowserWindow)screen).getKeyHandler();
         if (keyHandler instanceof KeyHandler) {
            ((KeyHandler)keyHandler).setToggleListener(new ToggleListener(this, ""));
            ((KeyHandler)keyHandler).setActive(false);
         }
      }

      this.windowManager.activateCurrent();
      this.getTerminalPanel().getRenderer().clear();
      this.getScreen().refresh();
      this.getTerminalPanel().showInfo(this.getContainerName());
   }

   /**
    * Ignores force. Closing is allowed only while the panel's isXScrollDone is false.
    */
   public boolean canClose(boolean force) {
      return !this.terminalPanel.isXScrollDone();
   }

   /**
    * Always true, and isFullScreen reports this same value.
    */
   public boolean isDetachable() {
      return true;
   }

   // Accessors used by the helper listener and task classes.
   static ToolItem getBackItem(TerminalContainer container) {
      return container.backItem;
   }

   static MainScreen getWindow(TerminalContainer container) {
      return container.windowManager;
   }

   static BrowserWindow buildEditDialogFor(TerminalContainer container, String key, BrowserWindow parent) {
      return container.buildEditDialog(key, parent);
   }

   static BrowserWindow buildMacroMenuFor(TerminalContainer container) {
      return container.buildMacroMenu();
   }

   static MainApp getHost(TerminalContainer container) {
      return container.host;
   }

   /**
    * Gives helper classes access to the private pump loop. IOException from the loop passes
    * straight through.
    */
   static void accessPumpOutput(TerminalContainer container) throws IOException {
      container.pumpOutput();
   }

   static Connection accessConnection(TerminalContainer container) {
      return container.connection;
   }

   static TextEditorPanel accessTerminalPanel(TerminalContainer container) {
      return container.terminalPanel;
   }

   static ContainerRegistry getContainerRegistry(TerminalContainer container) {
      return container.containerRegistry;
   }

   static Logger accessLog() {
      return log;
   }

   // ContainerListener, under the names the swipe container and the main screen call.
   public StatusEvent getComponent() {
      return this.asComponent();
   }

   /**
    * Activation by the screen only rebuilds the commands.
    */
   public void activate(MainScreen screen) {
      this.updateCommands(screen);
   }

   /**
    * canClose ignores its argument, so the drag direction has no effect on the result.
    */
   public boolean allowsDrag(boolean towardsNext) {
      return this.canClose(towardsNext);
   }

   public void handleCommand(Event event) {
      this.onAction(event);
   }

   public boolean isFullScreen() {
      return this.isDetachable();
   }

   /**
    * Selection runs the same steps as onClose.
    */
   public void onSelected() {
      this.onClose();
   }

   // Session, under the names the tab registry and the screens call.
   public String getName() {
      return this.getContainerName();
   }

   public String getTitle() {
      return this.title;
   }

   public AbstractFileSystem getFactory() {
      return this.getConnection();
   }

   /**
    * show, end, endSession and reload all call showContainer, so each registers and shows this
    * container.
    */
   public void show() {
      this.showContainer();
   }

   public void end() {
      this.showContainer();
   }

   public void endSession() {
      this.showContainer();
   }

   public void reload() {
      this.showContainer();
   }

   /**
    * A terminal runs no operations besides its session, which only a disconnect ends.
    */
   public void stop() {
   }

   /**
    * Forwards to onChildAdded, which does nothing.
    */
   public void onTabAdded(Session session) {
      this.onChildAdded(session);
   }

   /**
    * Forwards to onChildRemoved, which activates the current container on the screen.
    */
   public void onTabRemoved(Session session) {
      this.onChildRemoved(session);
   }
}
