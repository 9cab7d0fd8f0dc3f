/**
 * The context a forwarding canvas draws in.
 */
public class DrawContext {
}
