/**
 * An asymmetric key that belongs to a group given by CipherParams.
 */
public class KeyParameters extends AsymmetricKeyParameter {
    /**
     * Holds an asymmetric key's private flag and its group parameters; equality compares only the
     * parameters, through HashUtil.
     */
    private final CipherParams params;

    public KeyParameters(boolean isPrivate, CipherParams params) {
        super(isPrivate);
        this.params = params;
    }

    public CipherParams getParameters() {
        return params;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof KeyParameters)) {
            return false;
        }
        KeyParameters other = (KeyParameters) obj;
        return HashUtil.equalObjects(params, other.params);
    }

    /**
     * The hash comes only from the private flag, so all public keys share one value and all
     * private keys another.
     */
    public int hashCode() {
        return isPrivate() ? 0 : 1;
    }
}
