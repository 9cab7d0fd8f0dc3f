import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Sync screen of the main menu (ProxyWindow) as its keys drive it: a new profile is kept only
 * when the form is complete, a renamed profile leaves its old name, a deleted one goes after the
 * question; the check boxes of the form follow the transfer mode.
 */
public class SyncScreenTest {

    @BeforeClass
    public static void device() throws Exception {
        SyncTest.device();
    }

    /**
     * getDeclaredField on the runtime class finds only fields that class itself declares.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void press(ProxyWindow w, String button) throws Exception {
        // A key press is an Event on the button object held in the named field.
        w.onEvent(new Event(field(w, button)));
    }

    static StatusEvent row(ProxyWindow w, int i) throws Exception {
        // Rows are read from the form open now, so only after newButton or editButton.
        return (StatusEvent) ((SyncProfileForm) field(w, "form")).items.get(i);
    }

    @Test
    public void profilesAreMadeRenamedAndDeleted() throws Exception {
        ProxyWindow w = new ProxyWindow((MainApp) SettingsStore.app, null);
        SyncProfileForm form;
        press(w, "newButton");
        // save and cancel sit on the soft keys
        KeyCodes keys = ((BrowserWindow) field(w, "window")).getMenuBar();
        assertSame(field(w, "saveButton"), keys.getLeftItem());
        assertSame(field(w, "cancelButton"), keys.getRightItem());
        form = (SyncProfileForm) field(w, "form");
        form.setText(row(w, 0), "nightly");
        // no source and target bookmark yet: nothing is stored
        press(w, "saveButton");
        assertNull(SignOn.find("nightly"));
        form.setSelectedIndex(row(w, 2), 1);
        form.setSelectedIndex(row(w, 3), 2);
        // Row 8 holds the interval. A non-number keeps the profile unsaved.
        form.setText(row(w, 8), "x");
        press(w, "saveButton");
        assertNull(SignOn.find("nightly"));
        form.setText(row(w, 8), "5");
        press(w, "saveButton");
        // Reloaded from the record store, so the checks see what was saved.
        SignOn.load();
        assertEquals(5, SignOn.find("nightly").getInterval());

        // Selected by name, since the test does not fix the list order.
        w.getListView().setSelectedIndex(indexOf(w, "nightly"));
        press(w, "editButton");
        ((SyncProfileForm) field(w, "form")).setText(row(w, 0), "weekly");
        press(w, "saveButton");
        SignOn.load();
        assertNull(SignOn.find("nightly"));
        assertEquals(5, SignOn.find("weekly").getInterval());

        w.getListView().setSelectedIndex(indexOf(w, "weekly"));
        press(w, "deleteButton");
        // No leaves the profile in place.
        press(w, "noButton");
        assertNotNull(SignOn.find("weekly"));
        press(w, "deleteButton");
        press(w, "yesButton");
        SignOn.load();
        assertNull(SignOn.find("weekly"));
        // The list drops it too.
        assertEquals(-1, indexOf(w, "weekly"));
    }

    static int indexOf(ProxyWindow w, String name) {
        for (int i = 0; i < w.getListView().getModel().getSize(); i++) {
            if (((HostKey) w.getListView().getModel().getItemAt(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Confirm Delete counts for Mirror only: its box cannot be ticked for Copy. */
    @Test
    public void theDeleteBoxFollowsTheMode() throws Exception {
        ProxyWindow w = new ProxyWindow((MainApp) SettingsStore.app, null);
        press(w, "newButton");
        SyncProfileForm form = (SyncProfileForm) field(w, "form");
        ClippedTextLayer delete = (ClippedTextLayer) ((SslField) row(w, 7)).getCenterPanel();
        // Ticked while the mode is Copy: applyTo still keeps delete off.
        delete.toggle();
        SignOn p = new SignOn();
        form.applyTo(p);
        assertFalse(p.isDeleteEnabled());
        // Row 1 is the mode. At index 2, Mirror, the same toggle now ticks the box.
        form.setSelectedIndex(row(w, 1), 2);
        delete.toggle();
        form.applyTo(p);
        assertTrue(p.isDeleteEnabled());
    }
}
