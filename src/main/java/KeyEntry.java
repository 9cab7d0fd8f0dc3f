/**
 * Holds a BigNumber key together with domain parameters, passing false and those parameters to
 * DomainParamsHolder.
 */
public class KeyEntry extends DomainParamsHolder {

	private BigNumber key;

	public KeyEntry(BigNumber keyN, CipherParams domainParams) {

		super(false, domainParams);

		key= keyN;
	}

	public BigNumber getKey() {

		return key;
	}
}
