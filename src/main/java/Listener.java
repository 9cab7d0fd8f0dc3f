/**
 * Callbacks of an activity (a page view). The default does nothing; subclasses pick the events
 * they need.
 */
class Listener {

    /**
     * The page of the activity changed its state, e.g. started loading or was displayed.
     */
    public void onStateChanged(Activity activity, int state, String message) {
    }

    /**
     * A parse error on the page; returning false stops parsing.
     */
    public boolean onParseError(Activity activity, int code, String tag, String attribute, String value, String message) {
        // Continuing is the default, so a listener that does not override this never stops parsing
        // on an error.
        return true;
    }

    /**
     * The title of the page was read.
     */
    public void onTitle(Activity activity, String title) {
    }
}
