/**
 * Marks the button components of a button bar.
 */
public interface ActionButton {
}
