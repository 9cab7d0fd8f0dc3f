/**
 * A look and feel that binds each component to the styles of the theme.
 */
public class ThemedLookAndFeel extends LookAndFeel {

    public ThemedLookAndFeel() {
        throw new RuntimeException("GAP: ThemedLookAndFeel.<init>");
    }

    public void bind(StatusEvent cmp) {
        throw new RuntimeException("GAP: ThemedLookAndFeel.bind");
    }
}
