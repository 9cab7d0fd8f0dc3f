/**
 * A registered session that owns a screen of its own.
 */
public interface SessionView {
    /**
     * Returns the screen this session owns rather than a tab of the main screen.
     */
    Screen getScreen();
}
