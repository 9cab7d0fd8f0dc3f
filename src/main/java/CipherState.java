/** 
 * Key parameters holding a single big number.
 */
public class CipherState extends KeyParameters
{
    /**
     * The single big number this key holds; it is set only by the constructor.
     */
    private BigNumber key;

    public CipherState(BigNumber key, CipherParams params)
    {
        super(true, params);
        this.key = key;
    }

    public BigNumber getKey()
    {
        return key;
    }

    public int hashCode()
    {
        return key.hashCode() ^ super.hashCode();
    }

    public boolean equals(Object obj)
    {
        if(!(obj instanceof CipherState)){
            return false;
        }

        // Equal only when both the key and the inherited parameters match; anything that is not a
        // CipherState, null included, is unequal.
        return ((CipherState)obj).getKey().equals(key)
                        && super.equals(obj);
    }
}
