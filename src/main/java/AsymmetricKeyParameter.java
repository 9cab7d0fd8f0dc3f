/**
 * Base of public and private asymmetric keys.
 */
public class AsymmetricKeyParameter implements Callback {
    /**
     * Fixed at construction: true for the private half of a key pair.
     */
    private final boolean privateKey;

    public AsymmetricKeyParameter(boolean privateKey) {
        this.privateKey = privateKey;
    }

    public boolean isPrivate() {
        return privateKey;
    }
}
