/**
 * What SSH connections share in the application: the known hosts store that the transport
 * settings of every session check host keys against.
 */
public class SshContext {

    private final Client settings;

    public SshContext(Client settings) {
        this.settings = settings;
    }

    /**
     * One instance shared by all sessions; handed out as is.
     */
    public Client getSettings() {
        return settings;
    }
}
