/**
 * A single list entry
 *
 */

public interface ListItem {

	public String getName();

	public Object getValue();

	public void setValue(Object value);

	/**
	 * Kept apart from getValue, so both the starting and the current value can be read.
	 */
	public Object getOriginal();

	public String getDescription();

	public boolean isActive();

	public void setActive(boolean active);

	public boolean isDirty();

	/**
	 * Row view of the entry, as a list draws it.
	 */
	public String getText();

	public Bitmap getIcon();

	public Bitmap getSelectedIcon();

	public void setIcon(Bitmap icon);

	public boolean isEnabled();

	public boolean isChecked();

	public void setChecked(boolean checked);

	public void setSelected(boolean selected);

}
