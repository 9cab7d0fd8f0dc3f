/**
 * A list row keyed by a fixed name that holds a current value, an optional alternate value and a
 * label shown as its description. The value given at construction is kept as the original, so
 * isDirty can tell when setValue or setIcon has replaced it. One flag field is read and written
 * through both getFlag/setFlag and isActive/setActive, while checked and selected are separate
 * booleans. Text and toString both return the name.
 */
public class HostKey implements ListItem
{
    private final String name;
    private Object value;
    private Object alternate;
    private boolean flag = false;
    private String label = null;
    private final Object original;
    private boolean checked = false;
    private boolean selected = false;

    public HostKey(String name)
    {
        this.name = name;
        // With no starting value the original is null, so any later non-null value makes the row
        // dirty.
        this.original = null;
    }

    public HostKey(String name, Object value)
    {
        this.name = name;
        this.value = value;
        this.original = value;
    }

    public HostKey(String name, Object value, String label)
    {
        this.name = name;
        this.value = value;
        this.label = label;
        this.original = value;
    }

    public HostKey(String name, Object value, Object alternate, String label)
    {
        this.name = name;
        this.value = value;
        this.alternate = alternate;
        this.label = label;
        this.original = value;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getName()
    {
        return this.name;
    }

    public String toString()
    {
        return this.name; 
    }

    public Object getValue()
    {
        return this.value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object resolveValue()
    {
        // A non-null alternate wins: value "a" with alternate "b" resolves to "b", and with no
        // alternate it resolves to "a".
        return alternate == null ? value : alternate;
    }

    public boolean getFlag()
    {
        return this.flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public Object getOriginal()
    {
        return this.original;
    }

    /**
     * The label is the second line under the name.
     */
    public String getDescription()
    {
        return this.label;
    }

    public boolean isActive()
    {
        return this.flag;
    }

    public void setActive(boolean active)
    {
        this.flag = active;
    }

    public boolean isDirty()
    {
        // Compares references, not equals: setting an equal but distinct object counts as dirty,
        // while setting back the very same original object clears it.
        return this.value != this.original;
    }

    public String getText()
    {
        return this.name;
    }

    /**
     * A row made with an image as its value shows that image.
     */
    public Bitmap getIcon()
    {
        // Any value that is not a Bitmap, including null, gives no icon.
        return (this.value instanceof Bitmap) ? (Bitmap) this.value : null;
    }

    public Bitmap getSelectedIcon()
    {
        return getIcon();
    }

    public void setIcon(Bitmap icon)
    {
        // The icon is stored as the value itself, so it also changes getValue, resolveValue when
        // no alternate is set, and isDirty.
        this.value = icon;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
