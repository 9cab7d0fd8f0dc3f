/**
 * Pairs a Callback delegate with an Encryptor. Both are set once in the constructor, and the class
 * exposes them only through getters, with no setters.
 */
public class ContextPair implements Callback {
	private Encryptor settings;
	private Callback delegate;

	// small constructor
	public ContextPair(Callback delegate, Encryptor settings) {
		this.settings = settings;
		this.delegate = delegate;
	}
	
	public Encryptor getSettings() {
		return settings;
	}
	
	public Callback getDelegate() {
		return delegate;
	}
}
