/**
 * A view bound over the screen's canvas while it scrolls or resizes (a list canvas, for example).
 */
public interface BindingCanvas {
}
