/**
 * An entry of a settings list: a name, its icon and an optional description.
 */
public class MenuItem extends HostKey {

    /**
     * Without a description; the other constructor passes one on.
     */
    public MenuItem(String name, Bitmap icon) {
        super(name, icon);
    }

    public MenuItem(String name, Bitmap icon, String description) {
        super(name, icon, description);
    }
}
