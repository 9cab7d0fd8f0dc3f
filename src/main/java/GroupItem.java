/**
 * A list entry holding a value, such as the selected entry of a list screen.
 */
public interface GroupItem {

    public Object getSelectedValue();
}
