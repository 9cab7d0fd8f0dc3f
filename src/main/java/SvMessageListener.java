/**
 * Told when a form control changes its value; the control is the source.
 */
public abstract class SvMessageListener implements Listener2 {
    private final ConnectionSettingsForm form;
    private Object source = null;

    public SvMessageListener(ConnectionSettingsForm form) {
        this.form = form;
    }

    public ConnectionSettingsForm getForm() {
        return form;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public abstract void messageReceived(int type, String value);

    /** The changed control becomes the source, then messageReceived is told. */
    public void onEvent(Event event) {
        setSource(event.getSource());
        // value is always null here; implementations find the changed control through getSource.
        messageReceived(event.getType(), null);
    }
}
