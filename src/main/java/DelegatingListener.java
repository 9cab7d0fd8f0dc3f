/**
 * Forwards every event it receives, unchanged, to the wrapped TerminalContainer's onAction.
 */
class DelegatingListener implements Listener2 {

    private final TerminalContainer delegate;

    DelegatingListener(TerminalContainer delegate) {
        this.delegate = delegate;
    }

    public void onEvent(Event evt) {
        this.delegate.onAction(evt);
    }
}
