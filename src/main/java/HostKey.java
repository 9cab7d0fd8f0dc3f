public class HostKey implements ListItem
{
    private final String name;
    private Object value;
    private Object alternate;
    private boolean flag = false;
    private String label = null;

    public HostKey(String name)
    {
        this.name = name;
    }

    public HostKey(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public HostKey(String name, Object value, String label)
    {
        this.name = name;
        this.value = value;
        this.label = label;
    }

    /**
     * The alternate, when non-null, takes precedence over value in resolveValue.
     */
    public HostKey(String name, Object value, Object alternate, String label)
    {
        this.name = name;
        this.value = value;
        this.alternate = alternate;
        this.label = label;
    }

    /**
     * Every key is always reported as enabled.
     */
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

    /**
     * Shows the name, not the label, so lists rendering by toString display the name.
     */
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
        // Returns the alternate when one is set, otherwise the plain value, so a null alternate
        // falls back to value.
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
}
