/**
 * Computes X = g^x mod p from the parameters and private value in keyParams, and returns X as
 * public key parameters together with x as private state; setKeyParams must be called before
 * generate, or keyParams is null.
 */
public class Agreement implements AgreementFactory {

    private KeyDerivation generator = KeyDerivation.INSTANCE;
    private CipherRequest keyParams;

    public void setKeyParams(CipherRequest params) {
        this.keyParams = params;
    }

    public AgreementResult generate() {

        CipherParams params = keyParams.getParameters();
        BigNumber g = params.getG();

        BigNumber x = keyParams.getX();

        BigNumber p = params.getP();

        BigNumber X = generator.modPow(g, x, p);

        return new AgreementResult(
        new KeyParametersHolder(X, params), new CipherState(x, params));

    }

}
