/**
 * The owner of a text input wrapper (the virtual keyboard).
 */
public class InputOwner {
}
