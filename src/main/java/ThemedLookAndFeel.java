/**
 * A look and feel that binds each component to the theme: a component laid out by it takes the
 * theme's writing direction.
 */
public class ThemedLookAndFeel extends LookAndFeel {

    public ThemedLookAndFeel() {
    }

    public void bind(StatusEvent cmp) {
        // Applied on each bind, so every bound component follows the theme's direction.
        cmp.setRTL(ThemeManager.getInstance().getTheme().isRightToLeft());
    }
}
