import java.util.Vector;

/**
 * A choice control: a label and a list of strings, one selected. It is pressed like a button:
 * the listener gets an event whose source is its tool item (the choices are picked from a popup
 * list, see showChoices).
 */
public class ChoiceList extends StatusEvent implements ActionButton {
    /** Told when the selection changes (set directly by StatusPanel). */
    Listener2 listener;
    private final String label;
    private final Vector items = new Vector();
    /**
     * -1 only while there are no items; addItem sets it to 0 on the first add.
     */
    private int selected = -1;
    private CommandListener commandListener = null;
    private ToolItem item;
    /**
     * True between a press and its release; while true the control paints in the selected style.
     */
    private boolean held = false;

    protected ChoiceList(String label) {
        this.label = label;
        setStyleClass("Button");
        setFocusable(true);
    }

    public ChoiceList(MainApp app, EventData style, String label, ToolItem item, Listener2 listener) {
        this(label);
        this.listener = listener;
        this.item = item;
        if (style != null) {
            setUnselectedStyle(new EventData(style));
        }
    }

    /** The icon drawn before the text: the tool item's image. */
    protected Bitmap getIcon() {
        return item == null ? null : item.getImage();
    }

    /** The text drawn: the selected choice, or the label when there are none. */
    public String getShownText() {
        Object choice = getSelectedItem();
        // A null label shows as an empty string.
        return choice != null ? choice.toString() : (label == null ? "" : label);
    }

    /**
     * Sends an event whose source is the tool item (or this control) to the listener; without
     * one, the tool item goes to the listeners of its screen (added by addListener).
     */
    public void activate() {
        // Cleared before the listener runs, so the control repaints in its normal style first.
        held = false;
        repaint();
        if (listener != null) {
            listener.onEvent(new Event(item != null ? (Object) item : this));
        } else if (getScreen() != null) {
            getScreen().dispatchItem(item);
        }
    }

    public void keyPressed(int keyCode) {
        if (Device.getInstance().getGameAction(keyCode) == 8) {
            held = true;
            repaint();
        }
    }

    public void keyReleased(int keyCode) {
        // A release activates only after a press seen by this control, so a release alone does
        // nothing.
        if (held && Device.getInstance().getGameAction(keyCode) == 8) {
            activate();
        }
    }

    public void pointerPressed(int x, int y) {
        held = true;
        repaint();
    }

    public void pointerReleased(int x, int y) {
        // A release outside the bounds cancels the press without activating.
        if (held && contains(x, y)) {
            activate();
        } else {
            held = false;
            repaint();
        }
    }

    /**
     * Shows the choices in a popup list over the screen; fire on one selects it.
     */
    public void showChoices() {
        if (items.size() == 0) {
            return;
        }
        Object[] all = new Object[items.size()];
        items.copyInto(all);
        ListComponent list = new ListComponent(new ListModel(all));
        list.setRenderer(new DefaultCellRenderer(false));
        // selected is -1 only with no items, and the check above returns early in that case.
        list.setSelectedIndex(Math.max(0, selected));
        // Pick closes the popup and then applies the list's index as the new selection.
        list.setActionListener(new Pick(this, list));
        PopupDialog popup = new PopupDialog(label);
        popup.setLayout(new Gap());
        popup.addComponent("Center", list);
        popup.setBackCommand(new ToolItem(Messages.get(27)));
        popup.show();
        list.requestFocus();
    }

    /**
     * Icon, then the text, vertically centered inside the padding; pressed it is drawn in the
     * selected style.
     */
    public void paint(Graphics g) {
        EventData style = held ? getSelectedStyle() : getStyle();
        int x = getX() + style.getPadding(isRTL(), 1);
        int height = getHeight() - style.getPadding(0) - style.getPadding(2);
        int top = getY() + style.getPadding(0);
        Bitmap icon = getIcon();
        if (icon != null) {
            g.drawImage(icon, x, top + (height - icon.getHeight()) / 2);
            // The 2 pixel gap matches the one createView adds for the icon.
            x += icon.getWidth() + 2;
        }
        Font font = style.getFont();
        g.setFont(font);
        g.setColor(style.getFgColor());
        g.drawString(getShownText(), x, top + (height - font.getHeight()) / 2);
    }

    protected Rect createView() {
        EventData style = getStyle();
        Font font = style.getFont();
        Bitmap icon = getIcon();
        // Example: text 40 wide and an icon 16 wide give 58, before padding.
        int width = font.stringWidth(getShownText()) + (icon != null ? icon.getWidth() + 2 : 0);
        // The taller of the text and the icon sets the height.
        int height = Math.max(font.getHeight(), icon != null ? icon.getHeight() : 0);
        return new Rect(width + style.getPadding(1) + style.getPadding(3), height + style.getPadding(0) + style.getPadding(2));
    }

    public String getLabel() {
        return label;
    }

    public void addItem(String item) {
        items.addElement(item);
        if (selected < 0) {
            selected = 0;
        }
    }

    public Object getItemAt(int index) {
        return items.elementAt(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public void removeItemAt(int index) {
        items.removeElementAt(index);
        // Keeps the index within range; removing the last item leaves -1.
        if (selected >= items.size()) {
            selected = items.size() - 1;
        }
    }

    public int getSelectedIndex() {
        return selected;
    }

    public Object getSelectedItem() {
        return selected < 0 ? null : items.elementAt(selected);
    }

    /** Selects the choice; a change is told to the command listener (old, new index). */
    public void setSelectedIndex(int index) {
        int old = selected;
        // The index is not range checked; getSelectedItem throws for an index past the items.
        selected = index;
        // The shown text changes with the selection, so the preferred size is computed again.
        setSizeDirty(true);
        repaint();
        // Size and repaint happen on every call, but the command listener hears only real changes.
        if (old != index && commandListener != null) {
            commandListener.onCommand(old, index);
        }
    }

    public void setCommandListener(CommandListener l) {
        commandListener = l;
    }

    /**
     * Fire on the popup list: the popup closes and its selection becomes the choice.
     */
    static class Pick implements ActionListener {
        private final ChoiceList choice;
        private final ListComponent list;

        Pick(ChoiceList choice, ListComponent list) {
            this.choice = choice;
            this.list = list;
        }

        public void onAction(Event event) {
            // The popup is closed before the selection changes and listeners run.
            Device.getInstance().closeMenu();
            choice.setSelectedIndex(list.getSelectedIndex());
        }
    }
}
