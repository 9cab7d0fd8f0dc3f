/**
 * Base of list entries: the list row state (value, original value, description, active, dirty)
 * and the entry type codes.
 */
public abstract class EntryBase implements ListItem {

    /** Type code of a directory. */
    public static final int FILE_TYPE_DIR = 0;

    /** Type code of a file. */
    public static final int FILE_TYPE_FILE = 1;

    private Object value = null;

    private Object original = null;

    private String description = null;

    private boolean active = false;

    private boolean dirty = false;

    public abstract String getName();

    public abstract String getPath();

    public abstract Object getData();

    public abstract void setData(Object data);

    public abstract Object getDisplayData();

    /**
     * The root is the entry named "/" with an empty path.
     */
    public boolean isRoot() {
        // Both tests are needed: a "/" name under a non-empty path is not the root.
        return "/".equals(getName()) && "".equals(getPath());
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * The first value set is kept as the original; a later different value marks the entry dirty.
     */
    public void setValue(Object value) {
        // The original is the first non-null value set; once set, it never changes.
        if (this.value == null && this.original == null) {
            this.original = value;
        }
        this.value = value;
        // Dirty compares by equals, e.g. original "a", value "b" is dirty and back to "a" is
        // clean; null is dirty only when an original exists.
        this.dirty = (value == null) ? (this.original != null) : !value.equals(this.original);
    }

    public Object getOriginal() {
        return this.original;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Row flags of the list item; a new entry is enabled, unchecked and unselected.
     */
    private boolean enabled = true;

    private boolean checked = false;

    private boolean selected = false;

    /** The row text is the entry name. */
    public String getText() {
        return getName();
    }

    /** The row icon is the entry's data, when that is an image. */
    public Bitmap getIcon() {
        Object data = getData();
        // Data that is not an image gives no icon, and the row is drawn without one.
        return (data instanceof Bitmap) ? (Bitmap) data : null;
    }

    /** The icon of the focused row is the entry's display data, when that is an image. */
    public Bitmap getSelectedIcon() {
        Object data = getDisplayData();
        // Display data that is not an image gives the focused row no icon.
        return (data instanceof Bitmap) ? (Bitmap) data : null;
    }

    public void setIcon(Bitmap icon) {
        setData(icon);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
