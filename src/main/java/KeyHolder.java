/**
 * Pairs a big-number key with cipher parameters held by DomainParamsHolder.
 */
public class KeyHolder extends DomainParamsHolder {

	private BigNumber key;

	public KeyHolder(BigNumber key, CipherParams params) {
		super(true, params);
		this.key = key;
	}

	public BigNumber getKey() {
		return key;
	}
}
