/*
 * Runs a screen's bar: addItem sorts each item into the clear slot, the back slot or the ordinary
 * list. An extra settings button is kept at the end of the list while setting _57 is true, and the
 * menu list is built as a FileListView. resetItems empties every slot and is where the extra
 * button first enters the list; after that, addItem only moves it to the end. A click goes to the
 * superclass, or to a listener in display mode 0. With custom key handling it is first turned from
 * a key code into the left, right or select item and dispatched through the screen.
 */
import java.util.Vector;

public class ContainerPanel extends KeyCodes {
    /**
     * Tracks whether extraButton is in the item list now; addItem moves the button only when this
     * is already true, so resetItems has to place it first.
     */
    private boolean extraAdded = false;
    private ToolItem extraButton = null;
    private boolean extraEnabled = true;
    private final Screen container;
    private MainApp screen;
    /**
     * When true, createLayout passes the file image to the list view even when the screen is not
     * large.
     */
    private boolean forcePreview = false;
    /**
     * While false, getInsets reports an empty Rect instead of the superclass insets.
     */
    private boolean contentVisible = true;
    private Widget listener = null;

    public ContainerPanel(Screen container, MainApp screen) {
        super();
        this.screen = screen;
        this.container = container;
        extraButton = new EditSettingsAction(this, Messages.getInstance().getString(21), this.screen.getExitImage());
        
        setParentScreen(this.container);
    }

    protected Rect getInsets() {
        if(contentVisible) {
            return super.getInsets();
        }
        return new Rect(0, 0);
    }
    
    public void setContentVisible(boolean b) {
        // The layout is refreshed only on a real change, so calls that repeat the current value do
        // nothing.
        boolean updateUI = b != contentVisible;
        contentVisible = b;
        if(updateUI) {
            refreshLayout();
        }
    }

    public void setListener(Widget listener){
        this.listener = listener;
    }
    
    public void setExtraEnabled(boolean extraEnabled) {
        this.extraEnabled = extraEnabled;
        // Disabling removes the button at once; enabling again does not bring it back until the
        // next resetItems.
        if(!this.extraEnabled) {
            removeItem(extraButton);
            extraAdded = false;
        }
    }

    public void setForcePreview(boolean forcePreview) {
        this.forcePreview = forcePreview;
    }

    public void addItem(Widget item) {
        boolean callSuper = true;
        if (item instanceof ToolItem) {
            ToolItem m = (ToolItem) item;
            // A ToolItem can match several branches: a flat item that is also visible becomes the
            // clear item and then the back item.
            if (m.isFlat() && ByteUtil.isFlatAllowed()) {
                setClearItem(m);
            }
            if (m.isSelected()) {
                setBackItem(m);
            }
            // Pending items become the clear item; when pending is exclusive they are also kept
            // out of the ordinary list.
            if (m.isPending() && ByteUtil.isPendingAllowed()) {
                setClearItem(m);
                if(ByteUtil.isPendingExclusive()) {
                    callSuper = false;
                }
            }
            // A visible item takes the back slot and is never added as an ordinary item, whatever
            // the earlier checks decided.
            if (m.isVisible()) {
                setBackItem(m);
                callSuper = false; 
            }
        }
        
        if(callSuper) {
            super.addItem(item);
        }
        
        // re-add the extra button after the new item
        if (extraEnabled && extraAdded && SettingsStore.getValue("_57") != null && SettingsStore.getBoolean("_57")
                && container.getItemCount() >= 2 && getDisplayMode() == 2) {
            // Removing and then adding moves the button to the end; this runs only in display mode
            // 2, with at least two items on the screen and setting _57 true.
            super.removeItem(extraButton);
            super.addItem(extraButton);
            extraAdded = true;
        }
    }

    public void resetItems() {
        // Clears the items and both the clear and back slots; the extra button then goes back in
        // first when setting _57 is present and true and the button is enabled.
        super.resetItems();
        super.setClearItem(null);
        super.setBackItem(null);
        extraAdded = false;
        
        if (SettingsStore.getValue("_57") != null && extraEnabled && !extraAdded) {
            if(SettingsStore.getBoolean("_57")) {
                super.addItem(extraButton);
                extraAdded = true;
            }
        }
    }

    protected ListComponent createLayout(Vector items) {
        Bitmap image = null;
        if (Device.getInstance().isLargeScreen() || forcePreview) {
            image = screen.getFileImage();
        }
        FileListView listView = new FileListView(image);
        // a fresh model drops the list's placeholder row
        listView.setModel(new ListModel());
        listView.setWrapAround(false);
        listView.setSelectionMode(1);
        listView.setScrollToSelected(true);

        // When the screen holds exactly two items, the last entry of items is left out; with three
        // items and a two-item screen, only indexes 0 and 1 are listed.
        int s = 0;
        if (container.getItemCount() == 2) {
            s++;
        }
        
        for (int iter = 0; iter < items.size() - s; iter++) {
            // an item without a label (the terminal's placeholder) holds a place and is not listed
            if (!(items.elementAt(iter) instanceof ToolItem) || !"".equals(((ToolItem) items.elementAt(iter)).getLabel())) {
                listView.addItem(items.elementAt(iter));
            }
        }
        return listView;
    }

    protected Widget createExtraItem(PopupDialog title) {
        int prefHeight = 0, gap = 0;
        // Height is the larger of a quarter of the screen height and the content pane height minus
        // the title area, the dialog's preferred content height and its paddings 0 and 2; height
        // 320, pane 300, title 40, content 150 and paddings 5 and 5 give max(80, 100) = 100.
        prefHeight = Math.max(container.getHeight() / 4, container.getContentPane().getHeight() - container.getTitleArea().getHeight() - title.getContentPane().getPreferredHeight()
                - title.getStyle().getPadding(0) - title.getStyle().getPadding(2));
        title.getTitleComponent().getStyle().setBgColor(0xe2e2e2);

        return title.show(prefHeight, 0, gap, gap, true);
    }

    protected Widget createFirstButton() {
        Theme theme = Device.getInstance().getTheme();

        // Both buttons carry no label, only the theme's icon at index 0 or, for the second button,
        // index 1.
        return new Widget("", theme.getButtonIcons()[0]);
    }

    protected Widget createSecondButton() {
        Theme theme = Device.getInstance().getTheme();

        return new Widget("", theme.getButtonIcons()[1]);
    }
    
    public void onPrepareItem(int i) {
        
    }
    
    public void onItemClicked(int i) {
        if (!ByteUtil.isCustomKeyHandling()) {
            
            if(getDisplayMode() == 0 && listener != null) {
                // The listener takes the event only in display mode 0 on a two-item screen; the
                // superclass then never sees the click.
                if(container.getItemCount() == 2) {
                    listener.handleEvent(new Event(this, i));
                    return;
                }
            }
            
            // This calls the superclass's onPrepareItem, not this class's empty override.
            super.onPrepareItem(i);

            super.onItemClicked(i);
        } else {
            // The menu key opens the menu above display mode 1 and goes to the listener in mode 0;
            // in mode 1, or with no listener, it is dropped.
            if(i == menuKey) {
                if(getDisplayMode() > 1) {
                    openMenu();
                    return;
                } else {
                    if(getDisplayMode() == 0 && listener != null) {
                        listener.handleEvent(new Event(this, i));
                        return;
                    }
                }
                return;
            }
            
            
            // map the key to the item it triggers
            Widget m = null;
            // Back shares the right item with the right key; game action 8 picks the select item,
            // and any other key maps to nothing.
            if (i == leftKey) {
                m = getLeftItem();
            } else if (i == rightKey || i == backKey) {
                m = getRightItem();
            } else {
                switch (Device.getInstance().getGameAction(i)) {
                    case 8:
                        m = getSelectItem();
                        break;
                }
            }
            if (m != null) {
                Event ee = new Event(m, i);
                m.handleEvent(ee);
                // The screen dispatches the item only when its handler leaves the event
                // unconsumed.
                if (!ee.isConsumed()) {
                    container.dispatchItem(m);
                }
            }
        }
    }    

    /**
     * Static accessors give other classes in the package the controller and screen of a panel.
     */
    static MainApp getController(ContainerPanel panel) {
        return panel.screen;
    }

    /** The screen whose bar this is. */
    static Screen getContainer(ContainerPanel panel) {
        return panel.container;
    }

    /**
     * A bar that is not editable offers no extra (settings) button, so the settings form that
     * button opens cannot open itself again.
     */
    public void setEditable(boolean editable) {
        setExtraEnabled(editable);
    }
}
