/**
 * Holds the skin the widgets are drawn with: the theme (images and sizes, a FileTheme in this
 * application), the look and feel that draws labels, and the localization of widget texts.
 */
public class ThemeManager {
    private static ThemeManager instance;

    protected ThemeManager() {
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public Theme getTheme() {
        throw new RuntimeException("GAP: ThemeManager.getTheme");
    }

    public LookAndFeel getLookAndFeel() {
        throw new RuntimeException("GAP: ThemeManager.getLookAndFeel");
    }

    /** The text for the key in the current language, or the default when there is none. */
    public String localize(String key, String defaultValue) {
        throw new RuntimeException("GAP: ThemeManager.localize");
    }
}
