/**
 * A command placed on the left or right soft key of a screen.
 */
public class MenuCommand extends Widget {

    /**
     * Text-only command; the other constructor adds an icon.
     */
    public MenuCommand(String name) {
        super(name);
    }

    public MenuCommand(String name, Bitmap icon) {
        super(name, icon);
    }
}
