import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The misc settings form: it shows the stored choice among all of its items, and a change that
 * is saved is stored and is the form's new baseline. The file filter form scrolls to its last row.
 */
public class SettingsMiscTest {

    @BeforeClass
    public static void device() throws Exception {
        SyncTest.device();
    }

    @Test
    public void theFormShowsTheStoredChoiceAndStoresAChange() throws Exception {
        MainApp app = (MainApp) SettingsStore.app;
        // The stored 2 must show as the item "LARGE".
        SettingsStore.putInt("_34", 2);
        ProxySettingsWindow settings = new ProxySettingsWindow(app, new BrowserWindow(app));
        OptionsScreen form = new OptionsScreen(settings, app, new BrowserWindow(app));
        StatusEvent fontSize = (StatusEvent) form.controls.get(0);
        assertEquals("LARGE", form.getSelectedItem(fontSize));
        // The baseline that hasChanges compares against; taken before the change.
        form.snapshotValues();
        form.setSelectedIndex(fontSize, 1);
        assertTrue(form.hasChanges());
        assertTrue(form.validate());
        form.saveSettings();
        // The value is stored by this task, so it is read only after execute returns.
        new InitScreen(app, form).execute();
        assertEquals(1, SettingsStore.getInteger("_34").intValue());
        // saved: Back no longer asks whether to save
        assertFalse(form.hasChanges());
    }

    @Test
    public void theNewFilterFormScrollsToItsLastRow() throws Exception {
        FileManagerDialog filters = new FileManagerDialog((MainApp) SettingsStore.app, null);
        java.lang.reflect.Field newButton = FileManagerDialog.class.getDeclaredField("newButton");
        newButton.setAccessible(true);
        // newButton is private, so it is reached by reflection.
        filters.dispatchItem((Widget) newButton.get(filters));
        // the form's window is shown on the event thread
        Screen win = Device.getInstance().getCurrent();
        // Waits up to 5 seconds (100 times 50 ms) for the window holding the form.
        for (int i = 0; i < 100 && !(win != null && win.getComponentAt(0) instanceof OptionsPanel); i++) {
            Thread.sleep(50);
            win = Device.getInstance().getCurrent();
        }
        win.showNotify(176, 220);
        OptionsPanel form = (OptionsPanel) win.getComponentAt(0);
        StatusEvent last = (StatusEvent) form.controls.get(form.controls.getSize() - 1);
        // At most 20 presses, stopping when the focus is inside the last row.
        for (int i = 0; i < 20 && win.getFocused().getParent() != last; i++) {
            win.keyPressed(-2);
        }
        // the last row has the focus, and its control is shown inside the form
        StatusEvent control = win.getFocused();
        assertSame(last, control.getParent());
        // The control's bottom edge lies within the form's visible area: its top plus the scroll
        // offset plus its height.
        assertTrue(control.getAbsoluteY() + control.getHeight() <= form.getAbsoluteY() + form.getScrollY() + form.getHeight());
    }

    /** The file filter form refuses a regular expression that does not compile, and says why. */
    @Test
    public void aBadRegularExpressionIsRefusedWithItsReason() throws Exception {
        MainApp app = (MainApp) SettingsStore.app;
        OptionsPanel form = new OptionsPanel(new FileManagerDialog(app, null), app,
            new BrowserWindow(app), new FileFilter("([", true, false, true));
        assertFalse(form.validate());
        // The reason is shown with the pattern that failed.
        assertTrue(form.linkItems(), form.linkItems().startsWith("Failed to compile regular expression: (["));
    }
}
