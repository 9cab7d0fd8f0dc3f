/**
 * Non-private key parameters holding a single key value.
 */

public class KeyParametersHolder
    extends KeyParameters
{
    /**
     * The single key value, set once by the constructor.
     */
    private BigNumber            key;

    public KeyParametersHolder(BigNumber key, CipherParams cp)
    {
        super(false, cp);

        this.key = key;
    }

    public BigNumber getKey()
    {
        return key;
    }

    /**
     * XORs the key's hash with the superclass hash, matching equals, which needs both the key and
     * the superclass state to match.
     */
    public int hashCode()
    {
        return key.hashCode() ^ super.hashCode();
    }

    public boolean equals(
        Object  obj)
    {
        if (!(obj instanceof KeyParametersHolder))
        {
            return false;
        }

        KeyParametersHolder  kp = (KeyParametersHolder)obj;

        return kp.getKey().equals(key) && super.equals(kp);
    }
}
