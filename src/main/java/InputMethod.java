/**
 * The key handler of a screen that takes text input.
 */
public class InputMethod extends KeyCodes {

    /**
     * All behaviour is inherited from the soft key bar.
     */
    public InputMethod() {
        super();
    }
}
