/**
 * Key handling of the SSH keys list (HostKeyList): soft keys and list keys of that screen.
 */
public class KeyHandler extends KeyCodes {
    private final HostKeyList list;
    private final ProxySettingsWindow owner;
    private final MainApp app;
    private ToggleListener toggleListener = null;
    private boolean active = true;

    public KeyHandler(HostKeyList list, ProxySettingsWindow owner, MainApp app) {
        this.list = list;
        this.owner = owner;
        this.app = app;
    }

    public void setToggleListener(ToggleListener l) {
        toggleListener = l;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
