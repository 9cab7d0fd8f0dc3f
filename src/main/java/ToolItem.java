/**
 * Holds a label and six boolean flags, each with a plain getter and setter. The Widget superclass
 * receives an empty string and, in one constructor, an icon.
 */
public class ToolItem extends Widget {
    private String label = "";
    private boolean flat = false;
    private boolean selected = false;
    private boolean pending = false;
    /**
     * New items start hidden, while enabled starts true.
     */
    private boolean visible = false;
    private boolean readOnly = false;
    private boolean enabled = true;

    public ToolItem(String label, Bitmap icon) {
        // The label is stored here rather than passed to Widget, which always gets an empty
        // string.
        super("", icon);
        this.label = label;
    }

    public ToolItem(String label) {
        super("");
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean check) {
          this.readOnly = check;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean check) {
        this.enabled = check;
    }

    public boolean isFlat() {
        return this.flat;
    }

    public void setFlat(boolean check) {
        this.flat = check;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean check) {
        this.selected = check;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean check) {
        this.pending = check;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean check) {
        this.visible = check;
    }

    /**
     * Equal when the runtime class, label, index and style match; the six flags and the icon are
     * ignored. A null label on this item makes the comparison throw.
     */
    public boolean equals(Object iObject) {
        return
            iObject != null &&
            iObject.getClass() == this.getClass() &&
            ((ToolItem)iObject).getLabel().equals(this.getLabel()) &&
            ((ToolItem)iObject).getIndex() == this.getIndex() &&
            ((ToolItem)iObject).getStyle() == this.getStyle();
    }
}
