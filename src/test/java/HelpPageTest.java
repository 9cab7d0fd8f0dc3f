import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help pages as HelpTask shows them: the .dox page parsed by DoxParser into the panels of a
 * PageViewPanel, one button per link below the text, the back link and the close button; links
 * and back load the other pages; keys and drags scroll the text. Then DoxParser's rules:
 * conditions, include, substitution, a broken link.
 */
public class HelpPageTest {

    /** MicroEmulator's device without a window, with fonts and the images of the class path. */
    @BeforeClass
    public static void headlessDevice() {
        DrawTest.device();
        // the host's images are read through the class of the current MIDlet
        org.microemu.MIDletBridge.setCurrentMIDlet(new javax.microedition.midlet.MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        });
    }

    /**
     * Polls the current screen every 50 ms, up to 5 s, for a page holding the word; on time out it
     * fails with that screen's text.
     */
    static PageViewPanel waitForPage(String word) throws Exception {
        for (int i = 0; i < 100; i++) {
            Screen s = Device.getInstance().getCurrent();
            if (s instanceof PageViewPanel && text(s).indexOf(word) != -1) {
                return (PageViewPanel) s;
            }
            Thread.sleep(50);
        }
        fail("no page with " + word + ": " + text(Device.getInstance().getCurrent()));
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Flattens a component tree in order: each text ends in '|', each button becomes [label],
     * other leaves add nothing. The markers let tests check order and adjacency, as in
     * "[Navigation][Bookmarks]".
     */
    static String text(StatusEvent c) {
        StringBuffer sb = new StringBuffer();
        if (c instanceof TextRun) {
            sb.append(((TextRun) c).getText()).append('|');
        } else if (c instanceof ChoiceList) {
            sb.append('[').append(((ChoiceList) c).getLabel()).append(']');
        } else if (c instanceof Panel) {
            for (int i = 0; i < ((Panel) c).getComponentCount(); i++) {
                sb.append(text(((Panel) c).getComponentAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Depth first: the first run whose text holds the word, or null.
     */
    static TextRun run(StatusEvent c, String word) {
        if (c instanceof TextRun && ((TextRun) c).getText().indexOf(word) != -1) {
            return (TextRun) c;
        }
        for (int i = 0; c instanceof Panel && i < ((Panel) c).getComponentCount(); i++) {
            TextRun found = run(((Panel) c).getComponentAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth first: the first button with exactly this label, or null.
     */
    static ChoiceList button(StatusEvent c, String label) {
        if (c instanceof ChoiceList && label.equals(((ChoiceList) c).getLabel())) {
            return (ChoiceList) c;
        }
        for (int i = 0; c instanceof Panel && i < ((Panel) c).getComponentCount(); i++) {
            ChoiceList found = button(((Panel) c).getComponentAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void helpOpensIndexFollowsLinkAndGoesBack() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        BrowserWindow window = new BrowserWindow(app);
        new HelpTask(app, window, "index.dox").execute();
        PageViewPanel page = waitForPage("Choose a topic.");
        assertTrue(text(page), text(page).indexOf("[Navigation][Bookmarks]") != -1);
        assertNull("index has no back link", button(page, "Back"));

        button(page, "Navigation").activate();
        page = waitForPage("Each connection opens a tab.");
        assertEquals("the old page is replaced", -1, text(page).indexOf("Choose a topic."));
        // on a 176x220 screen the paragraph wraps over lines and the buttons stay at the bottom
        page.showNotify(176, 220);
        TextRun para = run(page, "Each connection");
        // A run taller than two font lines means the paragraph wrapped.
        assertTrue(para.getHeight() > 2 * para.getStyle().getFont().getHeight());
        StatusEvent back = button(page, "Back");
        // The button sits in the lower part of the screen and ends within its 220 rows.
        assertTrue(back.getAbsoluteY() > 100 && back.getAbsoluteY() + back.getHeight() <= 220);
        button(page, "Back").activate();
        page = waitForPage("Choose a topic.");

        // The close button is labelled with message 22; pressing it brings back the window the
        // help was opened from.
        button(page, Messages.getInstance().getString(22)).activate();
        for (int i = 0; i < 100 && Device.getInstance().getCurrent() != window; i++) {
            Thread.sleep(50);
        }
        assertSame(window, Device.getInstance().getCurrent());
    }

    @Test
    public void keysAndADragScrollThePageToItsLastLine() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        new HelpTask(app, new BrowserWindow(app), "navigation.dox").execute();
        PageViewPanel page = waitForPage("Each connection opens a tab.");
        page.showNotify(176, 220);
        // the page's text has the focus: Down scrolls it to its end, then goes on to the buttons
        Panel text = (Panel) page.getFocused();
        for (int i = 0; i < 50 && page.getFocused() == text; i++) {
            // -2 is Down; at most 50 presses, stopping once the focus leaves the text.
            page.keyPressed(-2);
        }
        assertTrue(text.getScrollY() > 0);
        // A scroll of preferred minus shown height is the text's last position, e.g. 500 - 180 =
        // 320.
        assertEquals(text.getPreferredHeight() - text.getHeight(), text.getScrollY());
        assertSame(button(page, "Back"), page.getFocused());
        // past the last button the screen stays in place
        page.keyPressed(-2);
        page.keyPressed(-2);
        // The content pane itself never scrolled.
        assertEquals(0, page.getContentPane().getScrollY());
        // dragging the text down by 40 scrolls it back by 40
        TextRun last = run(page, "whether to disconnect");
        // Two pixels inside the run, so that the press lands on it.
        int x = last.getAbsoluteX() + 2;
        int y = last.getAbsoluteY() + 2;
        page.onPointerPressed(x, y);
        page.onPointerDragged(x, y + 40);
        // E.g. a scroll of 320 becomes 280.
        assertEquals(text.getPreferredHeight() - text.getHeight() - 40, text.getScrollY());
    }

    @Test
    public void theIndexShowsItsTextAndItsLinksBelowIt() throws Exception {
        MainApp app = new MainApp(null);
        SettingsStore.app = app;
        new HelpTask(app, new BrowserWindow(app), "index.dox").execute();
        PageViewPanel page = waitForPage("Choose a topic.");
        page.showNotify(176, 220);
        Panel text = (Panel) page.getFocused();
        TextRun intro = run(page, "Choose a topic.");
        // The intro ends inside the text panel's shown area.
        assertTrue(intro.getAbsoluteY() + intro.getHeight() <= text.getAbsoluteY() + text.getHeight());
        // the last link is reached by keys and shown in the page
        for (int i = 0; i < 50 && page.getFocused() != button(page, "Macros"); i++) {
            page.keyPressed(-2);
        }
        StatusEvent macros = button(page, "Macros");
        assertSame(macros, page.getFocused());
        // The bottom of the focused link lies within the scrolled window of the text panel.
        assertTrue(macros.getAbsoluteY() + macros.getHeight() <= text.getAbsoluteY() + text.getScrollY() + text.getHeight());
    }

    @Test
    public void conditionsIncludeAndSubstitution() throws Exception {
        DoxParser parser = new DoxParser();
        Panel panel = new Panel();
        Hashtable values = new Hashtable();
        // The page's $user is replaced by bob, as the assertions below show.
        values.put("$user", "bob");
        parser.parse(panel, "helptest.dox", values);
        String text = text(panel);
        assertTrue(text, text.startsWith(" Top bob|"));
        assertTrue(text, text.indexOf("Shown for bob") != -1);
        assertEquals(text, -1, text.indexOf("Hidden"));
        // the included page's text is there, its back link is not taken over
        assertTrue(text, text.indexOf("Each connection opens a tab.") != -1);
        // Only the outer page's own back link and its one link are kept.
        assertEquals("bookmarks.dox", parser.getBackLink().getUrl());
        assertEquals(1, parser.getLinks().length);
        assertEquals("index.dox", parser.getLinks()[0].getUrl());

        // without values the conditions turn round
        panel = new Panel();
        parser.parse(panel, "helptest.dox", null);
        text = text(panel);
        assertTrue(text, text.indexOf("Hidden") != -1);
        assertEquals(text, -1, text.indexOf("Shown for"));
    }

    @Test
    public void linkWithoutTargetFailsThePage() throws Exception {
        try {
            // The page has a link without a target; parsing fails with an IOException.
            new DoxParser().parse(new Panel(), "helpbad.dox", null);
            fail();
        } catch (IOException expected) {
            // The message is checked word for word.
            assertEquals("missing link attribute!", expected.getMessage());
        }
    }
}
