/**
 * The layout of a whole screen: title on top, content in the centre, soft keys at the bottom.
 */
public class ScreenLayout extends Gap {

    /**
     * Adds no state or behaviour of its own to Gap.
     */
    public ScreenLayout() {
    }
}
