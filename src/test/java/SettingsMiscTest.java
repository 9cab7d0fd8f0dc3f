import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The misc settings form: it shows the stored choice among all of its items, and a change that
 * is saved is stored and is the form's new baseline.
 */
public class SettingsMiscTest {

    @BeforeClass
    public static void device() throws Exception {
        SyncTest.device();
    }

    @Test
    public void theFormShowsTheStoredChoiceAndStoresAChange() throws Exception {
        MainApp app = (MainApp) SettingsStore.app;
        SettingsStore.putInt("_34", 2);
        ProxySettingsWindow settings = new ProxySettingsWindow(app, new BrowserWindow(app));
        OptionsScreen form = new OptionsScreen(settings, app, new BrowserWindow(app));
        StatusEvent fontSize = (StatusEvent) form.controls.get(0);
        assertEquals("LARGE", form.getSelectedItem(fontSize));
        form.snapshotValues();
        form.setSelectedIndex(fontSize, 1);
        assertTrue(form.hasChanges());
        assertTrue(form.validate());
        form.saveSettings();
        new InitScreen(app, form).execute();
        assertEquals(1, SettingsStore.getInteger("_34").intValue());
        // saved: Back no longer asks whether to save
        assertFalse(form.hasChanges());
    }

    /** The file filter form refuses a regular expression that does not compile, and says why. */
    @Test
    public void aBadRegularExpressionIsRefusedWithItsReason() throws Exception {
        MainApp app = (MainApp) SettingsStore.app;
        OptionsPanel form = new OptionsPanel(new FileManagerDialog(app, null), app,
            new BrowserWindow(app), new FileFilter("([", true, false, true));
        assertFalse(form.validate());
        assertTrue(form.linkItems(), form.linkItems().startsWith("Failed to compile regular expression: (["));
    }
}
