/**
 * Drives a popup list: pointer moves over the popup go to the pointer handler of its target.
 */
public class PopupController {

    /**
     * Handles pointer moves over a popup list.
     */
    public interface PointerHandler {
        /**
         * Gets the pointer position together with the popup's target, list and selection callback.
         */
        public void handleMove(int x, int y, Target target, ListComponent list, SelectionCallback callback);
    }

    /**
     * The component the popup belongs to.
     */
    public interface Target {
        public PointerHandler getPointerHandler();
    }

    /**
     * Its pointer handler receives the moves over the popup.
     */
    public Target target;

    public PopupController(Target target) {
        this.target = target;
    }
}
