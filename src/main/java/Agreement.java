public class Agreement implements AgreementFactory {

    private KeyDerivation generator = KeyDerivation.INSTANCE;
    private CipherRequest keyParams;

    public void setKeyParams(CipherRequest params) {
        this.keyParams = (CipherRequest)params;
    }

    public void configure(CipherRequest params) {
        setKeyParams(params);
    }

    public AgreementResult build() {
        return generate();
    }

    public AgreementResult generate() {

        CipherParams params = keyParams.getParameters();
        BigNumber g = params.getG();

        BigNumber x = keyParams.getX();

        BigNumber p = params.getP();

        BigNumber X = generator.modPow(g, x, p);
        BigNumber K = generator.modPow(g, params.getQ(), X);

        return new AgreementResult(
        new KeyParametersHolder(K, params), new CipherState(X, params));

    }

}
