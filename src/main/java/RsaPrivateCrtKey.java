/**
 * An RSA private key with the Chinese remainder theorem values.
 */
public class RsaPrivateCrtKey extends RsaKey {
    private final BigNumber publicExponent;
    private final BigNumber p;
    private final BigNumber q;
    private final BigNumber dP;
    private final BigNumber dQ;
    private final BigNumber qInv;

    public RsaPrivateCrtKey(BigNumber modulus, BigNumber publicExponent, BigNumber privateExponent,
            BigNumber p, BigNumber q, BigNumber dP, BigNumber dQ, BigNumber qInv) {
        super(true, modulus, privateExponent);
        this.publicExponent = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public BigNumber getPublicExponent() {
        return publicExponent;
    }

    public BigNumber getP() {
        return p;
    }

    public BigNumber getQ() {
        return q;
    }

    public BigNumber getDP() {
        return dP;
    }

    public BigNumber getDQ() {
        return dQ;
    }

    public BigNumber getQInv() {
        return qInv;
    }
}
