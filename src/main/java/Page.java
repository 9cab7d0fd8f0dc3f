/**
 * A page of the menus (a list, a dialog or a message page) that can be shown over the current one.
 */
public interface Page {
    /** Shows the page (closes the current one in its favour). */
    void showWindow();
}
