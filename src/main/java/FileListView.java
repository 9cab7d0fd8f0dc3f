/*
 * Shows a list whose rows are drawn by shared FileCell renderers that the list itself fills in
 * through getCell. Pointer and key input are tracked with press flags and timestamped snapshots,
 * so it can tell single, double and long presses apart and post either primaryAction or
 * secondaryAction as an Event through Device.post. Each gesture's flags are set in the press
 * handlers, read by activate and performAction, and cleared on release or at the end of
 * performAction. Keys that map to no game action feed a type-ahead search field; it selects the
 * first matching item and is drawn over the list for five seconds after the last keystroke.
 */
import java.util.Vector;

public class FileListView extends ListComponent implements CellRenderer {
    private static final Logger LOG = Logger.getLogger(FileListView.class);

    /**
     * The four renderers are reused for every row: getCell overwrites their fields and returns one
     * of them, so a returned cell reflects only the most recent getCell call.
     */
    private final FileCell itemView;
    private final FileCell checkedItemView;
    private final FileCell plainItemView;
    private final FileCell emptyItemView;
    /**
     * When true, getCell draws enabled items with checkedItemView, and getSelectedItems collects
     * checked items instead of the single selection.
     */
    private boolean multiSelect = false;
    private boolean autoOpen = false;

    /**
     * Set only when keyPressed accepts a key; keyReleased does nothing unless it is set, so a
     * press swallowed by a running animation also swallows its release.
     */
    private boolean keyPending = false;
    private Widget primaryAction;
    private Widget secondaryAction;
    /**
     * longPressPending, longKeyPending and selectionPending mark a gesture whose action was
     * already posted, so that performAction skips it.
     */
    private boolean longPressPending = false;
    private boolean longKeyPending = false;
    /**
     * True only when the current pointer press landed on an existing item, or the key with game
     * action 8 was pressed; no action is posted without it.
     */
    private boolean pressInside = false;
    private boolean pointerPending = false;
    private boolean dragged = false;
    /**
     * Snapshot of the previous release as {time in ms, 0 for pointer or 1 for key, selected
     * index}. Drags, long presses and activation null it, so a third quick press starts a new pair
     * instead of firing again.
     */
    private Object[] lastPress = null;
    private boolean selectionPending = false;


    private NamedBase searchField = new SearchField(this, 4);
    /**
     * -1 means no search is in progress; otherwise it holds the time of the last search keystroke,
     * which animate and paint use.
     */
    private long lastKeyTime = -1;
    private Vector listeners = new Vector();
    private ButtonSet matchColor = null;
    private ButtonSet noMatchColor = null;
    private boolean editable = false;
    /**
     * The heights of these fonts are added to the row height computed in the constructor.
     */
    private Font anchorInsets = Font.getFont(0, 0, 8);
    private Font extraInsets = Font.getFont(0, 1, 8);

    /**
     * When true, performAction hands the press to the superclass instead of posting
     * secondaryAction.
     */
    public boolean suppressAction = false;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public FileListView(
            Bitmap label,
            boolean autoOpen
    ) {
        // The delegated constructor has already built the renderers and the match colours; this
        // one only adds the autoOpen flag, which isAutoOpen exposes.
        this(label);

        matchColor = ((MainApp)
                SettingsStore.app).getFocusAltButtonSet();
        noMatchColor = ((MainApp)
                SettingsStore.app).getFocusErrorButtonSet();
        this.autoOpen = autoOpen;
        if (this.autoOpen) {
        }
    }

    public FileListView(
            Bitmap c
    ) {
        // normal list
        LabelComponent l = new LabelComponent();
        // Sum of margins 0 and 2 of a new LabelComponent's normal style; it is added to the row
        // height computed below.
        int insets = l.getNormalStyle().getMargin(0) + l.getNormalStyle().getMargin(2);
        Rect size = new Rect();
        size.setHeight(Font.getDefaultFont().getHeight() + insets);
        size.setWidth(Font.getDefaultFont().getHeight() + insets);
        matchColor = ((MainApp)
                SettingsStore.app).getFocusAltButtonSet();
        noMatchColor = ((MainApp)
                SettingsStore.app).getFocusErrorButtonSet();

        // Index 1 of the theme's check images is passed as the on image and index 0 as the off
        // image, to the two renderers that draw checkboxes.
        Bitmap onImage = ((FileTheme)
                ThemeManager.getInstance().getTheme()).getCheckImages()[1];
        Bitmap offImage = ((FileTheme)
                ThemeManager.getInstance().getTheme()).getCheckImages()[0];
        itemView = new FileCell(this,
                0, onImage, offImage);

        checkedItemView = new FileCell(this,
                1, onImage, offImage);
        plainItemView = new FileCell(this,
                0, null, null);
        emptyItemView = new FileCell(this,
                0, null, null);
        // The empty-list renderer is always drawn as selected and with fully opaque backgrounds.
        emptyItemView.selected = true;
        emptyItemView.getFocusedStyle().setBackgroundAlpha(255);
        emptyItemView.getNormalStyle().setBackgroundAlpha(255);

        if (ThemeManager.getInstance().getTheme() instanceof FileTheme) {
            // Row height is the larger of the theme's item height and the default font height plus
            // both inset font heights, plus the label margins. Example: theme 40, font 16, insets
            // 10 and 12 gives max(40, 38) = 40, and with margins of 6 the rows are 46.
            int w = Math.max(((FileTheme)
                            ThemeManager.getInstance().getTheme()).getItemHeight(),
                    Font.getDefaultFont().getHeight()
                            + anchorInsets.getHeight()
                            + extraInsets.getHeight());

            w += insets;
            itemView.setPreferredHeight(w);
            checkedItemView.setPreferredHeight(w);
            plainItemView.setPreferredHeight(w);
        }
        itemView.getFocusedStyle().setAlignment(1, 7);
        itemView.getNormalStyle().setAlignment(1, 7);
        plainItemView.getFocusedStyle().setAlignment(1, 7);
        plainItemView.getNormalStyle().setAlignment(1, 7);

//		search field
        searchField.getFocusedStyle().setBackgroundAlpha(255);
        searchField.getFocusedStyle().setButtonSet(matchColor);
        searchField.setBorderVisible(false);
        searchField.setInputModes(new String[]{"abc"});
        searchField.setSingleLine(true);
        // Predictive input is switched on only when this stored boolean setting is true.
        if (SettingsStore.getBoolean("_77")) {
            searchField.setPredictive(true);
        }
        // The field is 1.5 times its font height, truncated; a 16-pixel font gives 24.
        searchField.setPreferredHeight((int) (searchField.getStyle().getFont().getHeight() * 1.5));

        // The list is its own renderer, so rows are produced by getCell and getEmptyCell below.
        setCellRenderer(this);
        setSelectionMode(1);
        // The list starts with one item, which carries the bitmap passed to the constructor as its
        // icon.
        ListItem entry = new HostKey("xxx");
        entry.setIcon(c);
        addItem(entry);
        // traversable on keyboard or presses
        super.setTraversable(true);

        // The button sets are cleared and one CenteredLabel painter is shared by both styles, so
        // focus does not change the background drawing.
        getFocusedStyle().setButtonSet((ButtonSet) null);
        getNormalStyle().setButtonSet((ButtonSet) null);

        CenteredLabel view = new CenteredLabel(this);
        getNormalStyle().setPainter(view);
        getFocusedStyle().setPainter(view);
        getFocusedStyle().setPadding(10, 10, 10, 10);
        getNormalStyle().setPadding(10, 10, 10, 10);
    }

    /**
     * @return Returns the primaryAction.
     */
    public Widget getPrimaryAction() {
        return primaryAction;
    }

    /**
     * @param primaryAction The primaryAction to set.
     */
    public void setPrimaryAction(Widget primaryAction) {
        this.primaryAction = primaryAction;
    }

    /**
     * @return Returns the secondaryAction.
     */
    public Widget getSecondaryAction() {
        return secondaryAction;
    }

    /**
     * @param secondaryAction The secondaryAction to set.
     */
    public void setSecondaryAction(Widget secondaryAction) {
        this.secondaryAction = secondaryAction;
    }

    public void setHeight(int height) {
        // Cells are invalidated only when the height really changes, which avoids re-measuring on
        // every resize call.
        int oldHeight = getHeight();
        super.setHeight(height);
        if (getHeight() != oldHeight) {
            revalidateItems();
        }
    }

    public void setSize(Rect size) {
        int oldHeight = getHeight();
        super.setSize(size);
        if (getHeight() != oldHeight) {
            revalidateItems();
        }
    }

    public void setModel(ListModel pStateModel) {
        super.setModel(pStateModel);
        // A forwarder is registered only for a non-null model.
        if (pStateModel != null) {
            pStateModel.addModelListener(new EventForwarder(this));
        }
    }


    public void addStatusListener(StatusListener pStateListener) {
        super.addStatusListener(pStateListener);
        // Keeps a local copy of every listener registered through this list, alongside the
        // superclass registration.
        listeners.addElement(pStateListener);
    }

    public void removeStatusListener(StatusListener pStateListener) {
        super.removeStatusListener(pStateListener);
        listeners.removeElement(pStateListener);
    }

    /**
     * Invalidates all four shared renderers so they are measured again at the new size.
     */
    public void revalidateItems() {
        if (itemView != null) {
            itemView.invalidate();
        }
        if (checkedItemView != null) {
            checkedItemView.invalidate();
        }
        if (plainItemView != null) {
            plainItemView.invalidate();
        }
        if (emptyItemView != null) {
            emptyItemView.invalidate();
        }
    }


    private Object[] snapshotPress(int keyOrPointer) {
        // Integer 0 marks a pointer release and 1 a key release; isDoublePress compares both these
        // markers and the selected index.
        return new Object[]{new Long(System.currentTimeMillis()), new Integer(keyOrPointer), new Integer(getSelectedIndex())};
    }

    /**
     * Two releases count as a double press only if they are at most 300 ms apart, came from the
     * same kind of input and left the same index selected. Example: pointer releases at 1000 and
     * 1250 on index 3 give true; at 1000 and 1301 they give false.
     */
    private boolean isDoublePress(Object[] lastPress, Object[] lastLastPress) {
        if (lastPress != null && lastLastPress != null) {

            if (((Long) lastPress[0]).longValue() -
                    ((Long) lastLastPress[0]).longValue()
                    > 300) {
                return false;
            }
            if (((Integer) lastPress[1]).intValue()
                    != ((Integer) lastLastPress[1]).intValue()) {
                return false;
            }
            if (((Integer) lastPress[2]).intValue()
                    != ((Integer) lastLastPress[2]).intValue()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets selectionPending so the performAction that follows the release is skipped. It posts
     * secondaryAction in editable mode and primaryAction otherwise, and in both cases only for a
     * press on an item. The soft keyboard is hidden only when the caller asks for it, which
     * pointerReleased does and keyReleased does not.
     */
    private void activate(boolean dismissKeyboard) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("double press");
        }
        selectionPending = true;
        lastPress = null;
        if (editable) {
            if (pressInside && secondaryAction != null) {
                if (Device.getInstance().isKeyboardVisible()
                        && dismissKeyboard) {
                    Device.getInstance().hideKeyboard();
                }
                Device.post(new Event(secondaryAction));
            }
        } else {
            if (primaryAction != null && pressInside) {
                if (Device.getInstance().isKeyboardVisible()
                        && dismissKeyboard) {
                    Device.getInstance().hideKeyboard();
                }
                Device.post(new Event(primaryAction));
            }
        }
    }

    /**
     * A long pointer press posts primaryAction whether or not the list is editable, and marks the
     * gesture so the later performAction does nothing.
     */
    protected void pointerLongPressed(int x, int y) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("long pointer press");
        }
        super.pointerLongPressed(x, y);
        longPressPending = true;
        lastPress = null;
        if (primaryAction != null && pressInside) {
            if (Device.getInstance().isKeyboardVisible()) {
                Device.getInstance().hideKeyboard();
            }
            repaint();

            Device.post(new Event(primaryAction));
        }
    }


    protected void keyLongPressed(int code) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("long key press");
        }
        super.keyLongPressed(code);
        longKeyPending = true;
        lastPress = null;
        // Only a long press of the key whose game action is 8, begun on the list, posts
        // primaryAction.
        if (Device.getInstance().getGameAction(code)
                == 8
                && pressInside) {
            if (primaryAction != null) {
                if (Device.getInstance().isKeyboardVisible()) {
                    Device.getInstance().hideKeyboard();
                }
                repaint();

                Device.post(new Event(primaryAction));
            }
        }
    }

    /**
     * Posts secondaryAction for a plain single press unless it is suppressed or the list is
     * editable; in those cases the superclass handles the press. The four flags are cleared
     * whether or not anything was posted, so each gesture is judged only once.
     */
    protected void performAction() {
        if (!longPressPending
                && !longKeyPending
                && !selectionPending
                && pressInside
                ) {

            // pointerPending is true only between pointerPressed and pointerReleased, so only
            // pointer-driven presses dismiss the keyboard here.
            if (pointerPending) {
                if (Device.getInstance().isKeyboardVisible()) {
                    Device.getInstance().hideKeyboard();
                }
            }
            if (secondaryAction != null
                    && !suppressAction
                    && !editable) {
                Device.post(new Event(secondaryAction));
            } else {
                super.performAction();
            }
        }
        longPressPending = false;
        longKeyPending = false;
        selectionPending = false;
        pressInside = false;
    }

    public void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        lastPress = null;
        // A drag cancels the press: no action will fire and the double-press chain is broken.
        dragged = true;
        pressInside = false;
    }

    public void pointerPressed(int x, int y) {
        int selectedItem =
                super.getIndexAt(x, y);
        if (LOG.isTraceEnabled()) {
            LOG.trace("pointer press "
                    + x + " " + y + " " + selectedItem);
        }
        // An index outside 0 to getItemCount()-1, such as a press below the last row, marks the
        // press as outside.
        if (selectedItem < 0
                || selectedItem >= getItemCount()) {
            pressInside = false;
        } else {
            pressInside = true;
        }
        super.pointerPressed(x, y);
        pointerPending = true;
        longPressPending = false;
        selectionPending = false;
        dragged = false;
    }

    public void pointerReleased(int x, int y) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("pointer release");
        }
        // The local snapshot shadows the field and becomes the stored one only when it does not
        // complete a double press.
        Object[] lastPress = snapshotPress(0);
        if (isDoublePress(lastPress, this.lastPress)) {
            activate(true);
        } else {
            this.lastPress = lastPress;
        }
        // The flags are cleared only after super.pointerReleased has run, so any handling it
        // triggers still sees this gesture's state.
        super.pointerReleased(x, y);
        pressInside = false;
        pointerPending = false;
        longPressPending = false;
        selectionPending = false;
        dragged = false;
    }

    public void keyPressed(int code) {
        // While an animation runs the key is dropped before keyPending is set.
        if (super.animate()) {
            return;
        }
        keyPending = true;
        int action = Device.getInstance().getGameAction(code);
        // Keys with a positive game action go to list navigation; action 8 also starts a press on
        // the list. Other keys go to the search field, but only when the list holds ListItems.
        if (action > 0) {
            super.keyPressed(code);
            if (action == 8) {
                pressInside = true;
                longKeyPending = false;
            }
        } else {
            if (hasSearchItems()) {

                searchField.keyPressed(code);
                lastKeyTime = System.currentTimeMillis();
            }
        }
    }

    public void keyReleased(int code) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("key release");
        }
        if (keyPending) {
            keyPending = false;
            int action = Device.getInstance().getGameAction(code);
            // A release of key action 8 takes part in double-press detection with marker 1 and
            // leaves the keyboard alone.
            if (action == 8) {
                Object[] lastPress = snapshotPress(1);
                if (isDoublePress(lastPress, this.lastPress)) {
                    activate(false);
                } else {
                    this.lastPress = lastPress;
                }
            }
            if (action > 0) {
                super.keyReleased(code);
            } else {
                if (hasSearchItems()) {
                    searchField.keyReleased(code);
                    lastKeyTime = System.currentTimeMillis();
                    // The search text is compared unchanged against each item's lowercased text,
                    // and the first prefix match is selected. Example: with items "Alpha" and
                    // "beta", typing "b" selects index 1, while "B" matches nothing and shows
                    // noMatchColor. On a match the method returns before pressInside and
                    // longKeyPending are reset.
                    String s = searchField.getText();
                    int itemCount = getModel().getSize();
                    for (int i = 0;
                         i
                                 < itemCount; i++) {
                        Object item = getModel().getElementAt(i);
                        if (item instanceof ListItem
                                && ((ListItem) item).getText()
                                .toLowerCase().startsWith(s)) {
                            searchField.getFocusedStyle().setButtonSet(matchColor);
                            setSelectedIndex(i);
                            return;
                        }
                    }
                    searchField.getFocusedStyle().setButtonSet(noMatchColor);
                }
            }
            pressInside = false;
            longKeyPending = false;
        }
    }

    public void keyRepeated(int i) {
        int action = Device.getInstance().getGameAction(i);
        // While the list is active, repeats of game actions 6, 1, 2 and 5 are replayed as a full
        // press and release, so each repeat goes through the handlers above once.
        if (isActive()
                && (action == 6
                || action == 1
                || action == 2
                || action == 5)) {
            keyPressed(i);
            keyReleased(i);
        }
    }

    private boolean hasSearchItems() {
        // Only the model's first element is checked, so a model that starts with a ListItem is
        // treated as searchable as a whole.
        return getModel().getSize() > 0
                && getModel().getElementAt(0)
                instanceof ListItem;
    }

    /**
     * While a search is active this reports true to keep animation running. After 5000 ms without
     * a keystroke, and when the field is not being edited, the search is cleared.
     */
    public boolean animate() {
        boolean ret = super.animate();
        if (lastKeyTime != -1) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("search animate");
            }
            searchField.animate();
            if (System.currentTimeMillis()
                    - 5000
                    > lastKeyTime
                    && !searchField.isEditing()) {
                lastKeyTime = -1;
                searchField.reset();
            }

            return true;
        }
        return ret;
    }

    public void paint(Canvas c) {
        super.paint(c);
        // Draws the search field at the right edge, inset by its own margin and padding 3 and the
        // list's focused margin 3, at the top of the visible area. Example: x 0, width 240, field
        // 80, insets 2, 3 and 5 put it at x 150.
        if (System.currentTimeMillis()
                - 5000 < lastKeyTime
                || searchField.isEditing()) {
            searchField.setSize(searchField.getPreferredSize());
            EventData i = searchField.getStyle();
            searchField.setX(getX()
                    + getWidth()
                    - searchField.getWidth()
                    - i.getMargin(3)
                    - i.getPadding(3)
                    - getFocusedStyle().getMargin(3));
            searchField.setY(getScrollOffset() + getY());
            searchField.draw(c, true);
        }
    }

    protected boolean hasScrollbar() {
        return false;
    }

    /**
     * Every item is unchecked whichever value is set; each element is cast to ListItem, so the
     * model must hold only ListItems here.
     */
    public void setMultiSelect(boolean multiSelect) {
        ListModel model =
                getModel();
        this.multiSelect = multiSelect;
        // reset multi selection
        int count = getItemCount();
        for (int i = 0;
             i
                     < count; i++) {
            ((ListItem) model.getElementAt(i)).setChecked(false);
        }
    }

    public ListItem[] getSelectedItems() {
        if (multiSelect) {
            int count = getItemCount();
            ListModel
                    model = getModel();
            ObjectList al =
                    new ObjectList(model.getSize());
            for (int i = 0;
                 i
                         < count; i++) {
                ListItem item = (ListItem)
                        model.getElementAt(i);
                // In multi-select mode only items that are both checked and enabled are returned.
                if (item.isChecked() && item.isEnabled()) {
                    al.add(model.getElementAt(i));
                }
            }
            ListItem[] result =
                    new ListItem[al.getSize()];
            al.toArray(result);
            return result;
        } else {
            // Single-select mode uses the overridden getSelectedItem, so a disabled selection
            // yields an empty array.
            Object result = getSelectedItem();
            if (result == null) {
                return new ListItem[0];
            } else {
                return new ListItem[]{(ListItem) result};
            }
        }
    }

    public Object getSelectedItem() {
        Object result =
                super.getSelectedItem();
        // Hides a disabled ListItem selection behind null; getRawSelectedItem returns it
        // unchanged.
        if (result instanceof ListItem
                && !((ListItem) result).isEnabled()) {
            return null;
        }
        return result;
    }

    public Object getRawSelectedItem() {
        return super.getSelectedItem();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public StatusEvent getCell(ListComponent pList, Object item, int i, boolean selected) {
        // A null list or item is drawn with the plain renderer and the text "null".
        if (pList == null || item == null) {
            plainItemView.label = "null";
            plainItemView.selected = selected;
            return plainItemView;
        }
        if (item instanceof ToolItem) {
            ToolItem toolItem = (ToolItem) item;
            // A ToolItem shows its label only when enabled and its image only when read-only.
            plainItemView.label = toolItem.isEnabled() ? toolItem.getLabel() : "";
            plainItemView.icon = toolItem.isReadOnly() ? toolItem.getImage() : null;
            plainItemView.selected = selected;
            return plainItemView;
        }
        if (!(item instanceof ListItem)) {
            plainItemView.label = item.toString();
            plainItemView.icon = null;
            plainItemView.selected = selected;
            return plainItemView;
        }
        ListItem listItem = (ListItem) item;
        String label = listItem.getText();
        boolean checked = listItem.isChecked();
        // The selected icon is used for the selected row and the normal icon for the others.
        Object icon = (selected ? listItem.getSelectedIcon() : listItem.getIcon());
        boolean disabled = !listItem.isEnabled();

        String extension = null;
        boolean dragIndicator = false;
        long modified = 0;
        boolean folder = false;
        int sortNr = -1;
        // File entries are drawn as folders with their extension, mark and row index. The modified
        // time is shown only when the entry is expanded; otherwise it is 0.
        if (listItem instanceof FileEntry) {
            folder = true;

            extension =
                    ((FileEntry) listItem).getExtension();
            dragIndicator = ((FileEntry) listItem).isMarked();
            sortNr = i;

            if (((FileEntry) item).isExpanded()) {
                modified = ((FileEntry) item).getModified();
            }
        }

        String description = null;
        if (listItem instanceof ListItem) {
            description = listItem.getDescription();
        }
        // When there is no description, a selected, expanded file shows its formatted size
        // instead.
        if (description == null
                || description.length() == 0) {
            if (selected
                    && item instanceof FileEntry
                    && ((FileEntry) item).isFile()
                    && ((FileEntry) item).isExpanded()) {
                description = ByteUtil.formatSize(((FileEntry) item).getSize(), false);
            }
        }

        FileCell view;


        // Enabled items in multi-select mode get the checkbox renderer along with their checked
        // state.
        if (multiSelect
                && !disabled) {
            checkedItemView.checked = checked;
            view = checkedItemView;
        } else {
            view = itemView;
        }
        // Every field is assigned on each call, because the renderer is shared and values from the
        // previously drawn row would otherwise remain.
        view.icon = ((Bitmap)
                icon);
        view.label = label;
        view.selected = selected;
        view.extension = extension;
        view.description = description;
        view.folder = folder;
        view.index = sortNr;
        view.modified = modified;
        view.marked = dragIndicator;

        return view;
    }

    public void pointersMoved(int x[], int y[]) {
    }

    public void selectAtPoint(int[] xi, int[] yi) {
        // Only the first touch point is used, and a point outside the items changes nothing.
        if (xi.length > 0
                && yi.length > 0) {
            int selectedItem =
                    getIndexAt(xi[0], yi[0]);
            if (selectedItem >= 0
                    && selectedItem < getItemCount()) {
                setSelectedIndex(selectedItem);
            }
        }
    }


    protected void flushPress() {
        // The press is acted on only while the list is active, but the list is repainted either
        // way.
        if (isActive()) {
            performAction();
        }
        repaint();
    }

    public StatusEvent getEmptyCell(ListComponent pList) {
        return emptyItemView;
    }

    public void pointerHover(int x, int y) {
    }

    public void pointerEnter(int x, int y) {
    }

    public void pointerExit(int x, int y) {
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException ex) {
            // A missing class is rethrown as NoClassDefFoundError with the same message.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * These static accessors read the instance passed in, giving code outside the class access to
     * private fields.
     */
    static Font getAnchorInsets(FileListView this$0) {
        return this$0.anchorInsets;
    }

    static Font getExtraInsets(FileListView this$0) {
        return this$0.extraInsets;
    }

    static boolean isAutoOpen(FileListView this$0) {
        return this$0.autoOpen;
    }
}
