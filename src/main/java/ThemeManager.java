/**
 * Holds the skin the widgets are drawn with: the theme (images and sizes, a FileTheme in this
 * application), the look and feel that draws labels, and the localization of widget texts.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private Theme theme;
    private LookAndFeel lookAndFeel;

    protected ThemeManager() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public synchronized Theme getTheme() {
        // Created on first use; the lock keeps it to a single instance.
        if (theme == null) {
            theme = new FileTheme();
        }
        return theme;
    }

    public synchronized LookAndFeel getLookAndFeel() {
        if (lookAndFeel == null) {
            lookAndFeel = new ThemedLookAndFeel();
        }
        return lookAndFeel;
    }

    /**
     * The text for the key in the current language, or the default when there is none. The skin
     * of this build carries no translations (the texts are English), so the default is the text.
     */
    public String localize(String key, String defaultValue) {
        // The key is ignored; callers always get their default back.
        return defaultValue;
    }
}
