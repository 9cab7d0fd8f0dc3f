/**
 * Discrete-log group parameters: prime p, generator g, optional subgroup order q and private value
 * length l.
 */
public class CipherParams implements Callback {
    private final BigNumber p;
    private final BigNumber g;
    private final BigNumber q;
    /**
     * Private value length; the two-argument constructor sets it to 0.
     */
    private final int l;

    public CipherParams(BigNumber p, BigNumber g) {
        this(p, g, null, 0);
    }

    /**
     * q may be null, as the two-argument constructor passes it.
     */
    public CipherParams(BigNumber p, BigNumber g, BigNumber q, int l) {
        this.p = p;
        this.g = g;
        this.q = q;
        this.l = l;
    }

    public BigNumber getP() {
        return p;
    }

    public BigNumber getG() {
        return g;
    }

    public BigNumber getQ() {
        return q;
    }

    public int getL() {
        return l;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CipherParams)) {
            return false;
        }
        CipherParams o = (CipherParams) obj;
        // l takes no part in equality, so parameter sets that differ only in private value length
        // are equal; CipherEngine.process relies on this equals when it checks a peer key's
        // parameters.
        return HashUtil.equalObjects(q, o.q) && o.p.equals(p) && o.g.equals(g);
    }

    public int hashCode() {
        // A null q counts as 0, and l is left out, which matches equals.
        return p.hashCode() ^ g.hashCode() ^ (q != null ? q.hashCode() : 0);
    }
}
