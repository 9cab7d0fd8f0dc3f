/*
 * Drives the list widget with the host key codes and checks selection, event delivery, scrolling
 * and model notifications. A Recorder serves as both the command listener and the action listener,
 * and keeps the last event of each kind so a test can see which path a key took. Lists are filled
 * with HostKey items. The scroll test swaps in a renderer whose single cell gives every row the
 * same height.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The list widget: keys move the selection (wrapping or stopping at the ends), fire runs the
 * list's action, a held fire key runs the options command instead, and the selection scrolls
 * into view. Key codes are the host's (-1 up, -2 down, -5 fire).
 */
public class WidgetListTest {

    /**
     * Keeps only the latest event of each kind; tests clear a field to find out whether a later
     * key sends anything.
     */
    static class Recorder implements Listener2, ActionListener {
        Event command;
        Event action;

        public void onEvent(Event event) {
            command = event;
        }

        public void onAction(Event event) {
            action = event;
        }
    }

    /** Rows 20 pixels high. */
    static class Rows implements CellRenderer {
        private final StatusEvent cell = new StatusEvent();

        Rows() {
            cell.setPreferredSize(new Rect(50, 18));
        }

        /**
         * Returns the same cell for every item, selected or not, so every row measures alike.
         */
        public StatusEvent getCell(ListComponent list, Object item, int index, boolean selected) {
            return cell;
        }

        public StatusEvent getEmptyCell(ListComponent list) {
            return cell;
        }
    }

    private static ListComponent list(int count) {
        ListComponent list = new ListComponent();
        for (int i = 0; i < count; i++) {
            list.addItem(new HostKey("item" + i));
        }
        return list;
    }

    @Test
    public void keysMoveTheSelection() {
        ListComponent list = list(3);
        list.keyPressed(-2);
        list.keyPressed(-2);
        assertEquals(2, list.getSelectedIndex());
        // Wrap-around is off at first, so a down key on the last of three items leaves the
        // selection where it is.
        list.keyPressed(-2);
        assertEquals("stops at the end", 2, list.getSelectedIndex());
        list.keyPressed(-1);
        assertEquals(1, list.getSelectedIndex());

        list.setWrapAround(true);
        list.setSelectedIndex(0);
        list.keyPressed(-1);
        assertEquals("wraps to the end", 2, list.getSelectedIndex());
        list.keyPressed(-2);
        assertEquals("wraps to the start", 0, list.getSelectedIndex());
    }

    @Test
    public void fireRunsTheActionAndTheSelectCommand() {
        ListComponent list = list(2);
        Recorder r = new Recorder();
        ToolItem status = new ToolItem("");
        ToolItem select = new ToolItem("Select");
        list.setStatusItem(status);
        list.setActionListener(r);
        list.setCommandListener(r);
        list.setSelectCommand(select);
        // A full press and release is needed. The action goes out with the status item as its
        // source, and the select command reaches the command listener.
        list.keyPressed(-5);
        list.keyReleased(-5);
        assertSame(status, r.action.getSource());
        assertSame(select, r.command.getCommand());

        r.action = null;
        list.keyReleased(-5);
        assertNull("a release without a press does nothing", r.action);
    }

    @Test
    public void heldFireRunsTheOptionsCommandOnly() throws Exception {
        ListComponent list = list(2);
        Recorder r = new Recorder();
        ToolItem options = new ToolItem("Options");
        list.setActionListener(r);
        list.setCommandListener(r);
        list.setFireCommand(options);
        list.keyPressed(-5);
        // Waiting 850 ms and then calling animate lets the list treat the key as held. The release
        // then sends the fire command in place of the action.
        Thread.sleep(850);
        list.animate();
        list.keyReleased(-5);
        assertSame(options, r.command.getCommand());
        assertNull(r.action);
    }

    @Test
    public void selectionScrollsIntoView() {
        ListComponent list = list(10);
        list.setRenderer(new Rows());
        list.setItemGap(2);
        list.getUnselectedStyle().setPadding(0, 0, 0, 0);
        list.setHeight(60);
        for (int i = 0; i < 5; i++) {
            list.keyPressed(-2);
        }
        // row 5 spans 100..120, so the top must be 60
        assertEquals(60, list.getScrollOffset());
        // Going back up brings the offset to 0 by row 0, and one more up leaves the selection
        // there because wrap-around is off.
        for (int i = 0; i < 5; i++) {
            list.keyPressed(-1);
        }
        assertEquals(0, list.getScrollOffset());
        list.keyPressed(-1);
        assertEquals(0, list.getSelectedIndex());
    }

    @Test
    public void itemsAddedOnTwoThreadsAreEachReportedOnce() throws Exception {
        final ListModel model = new ListModel();
        final int[] added = new int[1];
        model.addModelListener(new CoordinateListener() {
            public void onMove(int type, int index) {
                if (type == 0) {
                    added[0]++;
                }
            }
        });
        // Two threads add 20000 items each to one model at the same time; the listener counts type
        // 0 events as additions.
        Thread[] workers = new Thread[2];
        for (int t = 0; t < workers.length; t++) {
            workers[t] = new Thread() {
                public void run() {
                    for (int i = 0; i < 20000; i++) {
                        model.addItem("x");
                    }
                }
            };
            workers[t].start();
        }
        for (int t = 0; t < workers.length; t++) {
            workers[t].join();
        }
        final boolean[] drained = new boolean[1];
        // Posting a runnable with callSerially and waiting until it has run lets queued
        // notifications reach the listener before the count. 2 x 20000 = 40000 means none was lost
        // or repeated.
        Device.getInstance().callSerially(new Runnable() {
            public void run() {
                drained[0] = true;
            }
        });
        Device.getInstance().waitUntil(new Condition() {
            public boolean isValid() {
                return drained[0];
            }
        });
        assertEquals(40000, added[0]);
    }
}
