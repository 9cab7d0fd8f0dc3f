/**
 * The owner of an overlay view.
 */
public class Owner {
}
