/**
 * A private key file in a form other than PEM, which PluginFactory imports: parsed, unlocked with
 * the passphrase when encrypted, then copied into an SshKey.
 */
public class KeyFile {

    private final byte[] data;

    public KeyFile(byte[] data) {
        this.data = data;
    }

    /**
     * Whether the bytes are a key file of this form rather than a PEM key.
     */
    public static boolean isKeyFile(byte[] data) {
        throw new RuntimeException("GAP: KeyFile.isKeyFile");
    }

    public void parse() {
        throw new RuntimeException("GAP: KeyFile.parse");
    }

    public boolean isEncrypted() {
        throw new RuntimeException("GAP: KeyFile.isEncrypted");
    }

    /**
     * False when the passphrase is wrong.
     */
    public boolean unlock(String passphrase) {
        throw new RuntimeException("GAP: KeyFile.unlock");
    }

    /**
     * "ssh-rsa" or "ssh-dss".
     */
    public String getAlgorithm() {
        throw new RuntimeException("GAP: KeyFile.getAlgorithm");
    }

    public void copyInto(String passphrase, SshKey key) {
        throw new RuntimeException("GAP: KeyFile.copyInto");
    }
}
