/**
 * The check box control of a toggle row; its secure flag is the SSL state of a bookmark form.
 */
public class ProtocolOptions extends StatusEvent {
    private boolean checked = false;
    private Listener2 listener = null;

    public ProtocolOptions() {
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Repaints on every call, even when the value is unchanged.
        repaint();
    }

    /**
     * Secure is the checked state under another name; both setters change the same flag.
     */
    public boolean isSecure() {
        return isChecked();
    }

    public void setSecure(boolean secure) {
        setChecked(secure);
    }

    public void setListener(Listener2 listener) {
        this.listener = listener;
    }

    public Listener2 getListener() {
        return listener;
    }
}
