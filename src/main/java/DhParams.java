/**
 * Holds a prime and a generator, set once in the constructor, and passes the private flag to
 * AsymmetricKeyParameter.
 */
public class DhParams extends AsymmetricKeyParameter {
	private BigNumber prime;

	private BigNumber generator;

	public DhParams(boolean isPrivate, BigNumber prime, BigNumber generator) {
		super(isPrivate);

		this.prime = prime;
		this.generator = generator;
	}

	public BigNumber getPrime() {
		return prime;
	}

	public BigNumber getGenerator() {
		return generator;
	}
}
