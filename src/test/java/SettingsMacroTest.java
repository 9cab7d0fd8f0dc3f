import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The key macro form of the terminal: a macro needs a name, and a stored macro keeps its name
 * (its key).
 */
public class SettingsMacroTest {

    @BeforeClass
    public static void device() throws Exception {
        SyncTest.device();
    }

    @Test
    public void aMacroNeedsANameAStoredOneKeepsIt() throws Exception {
        MainApp app = (MainApp) SettingsStore.app;
        // A new macro with an empty name; control 0 is the name and control 1 is the text.
        SettingsPanel fresh = new SettingsPanel(null, app, new BrowserWindow(app), "", new String[] { "", "0" });
        fresh.setText((StatusEvent) fresh.controls.get(1), "ls -l\\e");
        // A text alone is refused without a name.
        assertFalse(fresh.validate());
        fresh.setText((StatusEvent) fresh.controls.get(0), "list");
        assertTrue(fresh.validate());

        SettingsPanel stored = new SettingsPanel(null, app, new BrowserWindow(app), "list", new String[] { "ls", "1" });
        MessageHandler name = (MessageHandler) stored.controls.get(0);
        // Typing into a stored macro's name field leaves its name unchanged.
        name.getTextField().keyPressed('x');
        assertEquals("list", stored.getMacroName());
    }
}
