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

}
