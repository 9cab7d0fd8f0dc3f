/**
 * Domain parameters holder that also carries a key.
 */
public class KeyHolder extends DomainParamsHolder {

	private BigNumber key;

	public BigNumber getKey() {
		return key;
	}
}
