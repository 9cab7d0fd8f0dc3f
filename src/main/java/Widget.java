/**
 * A command of the toolkit (soft key, menu entry or button action): a name, an optional icon, an
 * index, and the action run when it fires.
 */
public class Widget {
    private String name;
    /**
     * The icon stays null with the name-only and name-and-index constructors.
     */
    private Bitmap icon;
    /**
     * The index is 0 unless a constructor or setIndex gives one.
     */
    private int index;
    private EventData style;
    /**
     * Starts false; only setFocusable changes it.
     */
    private boolean focusable;

    public Widget(String name) {
        this.name = name;
    }

    public Widget(String name, Bitmap icon) {
        this.name = name;
        this.icon = icon;
    }

    public Widget(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public Widget(String name, Bitmap icon, int index) {
        this.name = name;
        this.icon = icon;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getImage() {
        return icon;
    }

    public void setImage(Bitmap icon) {
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The style the command is shown with; null for the style of the list or bar. */
    public EventData getStyle() {
        return style;
    }

    public void setStyle(EventData style) {
        this.style = style;
    }

    /** Whether the command, shown as a button, takes the focus. */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    /** Called when the command fires; the base does nothing. */
    public void handleEvent(Event event) {
    }

    /** Called when the command fires from a menu; the base does nothing. */
    public void buildMenu(Event event) {
    }

    public String toString() {
        // The name is returned as it is, so this returns null when the name is null.
        return name;
    }
}
