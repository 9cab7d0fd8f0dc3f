/**
 * State of the page handed to the link handler's callbacks.
 */
public class HandlerState {
}
