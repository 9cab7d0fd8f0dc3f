/**
 * Pairs the private-or-public flag handed to AsymmetricKeyParameter with the CipherParams
 * reference passed in, returned as is by getParameters.
 */
public class DomainParamsHolder extends AsymmetricKeyParameter {
    private CipherParams parameters;

	public DomainParamsHolder(boolean privateKey, CipherParams parameters) {
		 super(privateKey);
         this.parameters = parameters;
	}

    public CipherParams getParameters() {
        return parameters;
    }
}
